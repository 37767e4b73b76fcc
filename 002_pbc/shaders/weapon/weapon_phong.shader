[vertex]
#version 120

// The weapon's matrix in view space (the hold offset and sway), uploaded transposed from a
// row-major matrix, so it is a plain GL matrix here.
uniform mat4 wtm;

varying vec3 normal;

void main() {
	normal = mat3(wtm) * gl_Normal;
	gl_TexCoord[0] = gl_MultiTexCoord0;
	gl_Position = gl_ProjectionMatrix * wtm * gl_Vertex;
}
[fragment]
#version 120

uniform sampler2D texture;
// The player light: its colour tints the weapon while it is on.
uniform vec4 pldiff;
uniform float pla;

varying vec3 normal;

// Simple view-space lighting: the room's ambient, a constant and a light from the viewer, so the
// held weapon never turns dark enough to be mistaken for the background key colour.
void main() {
	vec3 n = normalize(normal);
	vec3 light = gl_LightModel.ambient.rgb + 0.55 + 0.35 * max(dot(n, vec3(0.0, 0.0, 1.0)), 0.0);
	if(pla > 0.5)
		light += pldiff.rgb * 0.2;
	vec4 colour = texture2D(texture, gl_TexCoord[0].st);
	gl_FragColor = vec4(colour.rgb * light, 1.0);
}
