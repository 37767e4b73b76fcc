[vertex]
#version 120

void main() {
	gl_TexCoord[0] = gl_MultiTexCoord0;
	gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;
}
[fragment]
#version 120

uniform sampler2D texture;

// The weapon was drawn over the gui/pink background (255, 0, 255): texels of that key colour are
// dropped, so only the weapon covers the scene.
void main() {
	vec4 colour = texture2D(texture, gl_TexCoord[0].st);
	if(colour.g < 0.1 && colour.r > 0.2 && abs(colour.r - colour.b) < 0.1)
		discard;
	gl_FragColor = vec4(colour.rgb, 1.0);
}
