Fx Version 100
PixelShader<<<
#version 100
precision mediump float;
varying vec2 hlf_texcoord;
uniform sampler2D hl_images[4];
uniform float time;
uniform float duration;
void main(){
float p=clamp(time/duration,0.0,1.0);
vec4 c=p<0.5?texture2D(hl_images[0],hlf_texcoord):texture2D(hl_images[1],hlf_texcoord);
gl_FragColor=vec4(c.rgb*abs(1.0-2.0*p),c.a);
}
>>>PixelShader
