Fx Version 100
PixelShader<<<
#version 100
precision mediump float;
varying vec2 hlf_texcoord;
uniform sampler2D hl_images[4];
uniform float time;
uniform float duration;
void main(){
vec4 c=texture2D(hl_images[0],hlf_texcoord);
gl_FragColor=vec4(c.r*1.1,c.g*1.0,c.b*0.85,c.a);
}
>>>PixelShader
