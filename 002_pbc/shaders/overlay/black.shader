[vertex]
#version 120

void main() {
	gl_TexCoord[0] = gl_MultiTexCoord0;
	gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;
}
[fragment]
#version 120

uniform sampler2D texture;
uniform float index;
uniform float index_max;

// Fades the intro image in and out: full colour at index == index_max, black at 0.
void main() {
	vec4 colour = texture2D(texture, gl_TexCoord[0].st);
	gl_FragColor = vec4(colour.rgb * clamp(index / index_max, 0.0, 1.0), colour.a);
}
