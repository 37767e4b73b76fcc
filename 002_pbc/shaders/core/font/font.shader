[vertex]
#version 120

void main() {
	gl_TexCoord[0] = gl_MultiTexCoord0;
	gl_FrontColor = gl_Color;
	gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;
}
[fragment]
#version 120

uniform sampler2D texture;

void main() {
	gl_FragColor = texture2D(texture, gl_TexCoord[0].st) * gl_Color;
}
