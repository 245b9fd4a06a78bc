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
gl_FragColor=mix(texture2D(hl_images[0],hlf_texcoord),texture2D(hl_images[1],hlf_texcoord),p);
}
>>>PixelShader
