[vertex]
#version 120

void main() {
	gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;
}
[fragment]
#version 120

uniform float index;
uniform float index_max;

// Black over the whole quad, more opaque as index grows; past index_max it stays fully black.
void main() {
	gl_FragColor = vec4(0.0, 0.0, 0.0, min(index / index_max, 1.0));
}
