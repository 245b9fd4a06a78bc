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
float y=dot(c.rgb,vec3(0.299,0.587,0.114));
gl_FragColor=vec4(vec3(y),c.a);
}
>>>PixelShader
