[vertex]
#version 120

const int MAX_LIGHTS = 8;

uniform vec4 light_directions[MAX_LIGHTS];
uniform vec4 light_positions[MAX_LIGHTS];
uniform vec4 light_diffuse[MAX_LIGHTS];
uniform float light_spotLight[MAX_LIGHTS];
uniform float lights;

uniform vec4 pld;
uniform vec4 plp;
uniform vec4 pldiff;
uniform float plsl;
uniform float pla;

varying vec3 light;

// The room shader's light model (strength / (1 + d^2), spot cone, no direction = point). A
// billboard is a flat card: it is lit from either side.
vec3 shade(vec3 p, vec3 n, vec4 dir, vec4 pos, vec4 diff, float spot) {
	vec3 toLight = pos.xyz - p;
	float d = length(toLight);
	vec3 l = toLight / max(d, 0.0001);
	float falloff = dir.w / (1.0 + d * d);
	if(spot > 0.5 && dot(dir.xyz, dir.xyz) > 0.000001) {
		float cutoff = cos(radians(pos.w));
		float c = dot(-l, normalize(dir.xyz));
		if(c < cutoff)
			return vec3(0.0);
		falloff *= smoothstep(cutoff, mix(cutoff, 1.0, 0.2), c);
	}
	return diff.rgb * (abs(dot(n, l)) * falloff);
}

// Billboards of entities, items and projectiles, given in world space and lit per corner.
void main() {
	vec3 p = gl_Vertex.xyz;
	vec3 n = normalize(gl_Normal);
	light = gl_LightModel.ambient.rgb;
	int roomLights = int(lights - pla + 0.5);
	for(int i = 0; i < MAX_LIGHTS; i++) {
		if(i >= roomLights)
			break;
		light += shade(p, n, light_directions[i], light_positions[i], light_diffuse[i], light_spotLight[i]);
	}
	if(pla > 0.5)
		light += shade(p, n, pld, plp, pldiff, plsl);
	gl_TexCoord[0] = gl_MultiTexCoord0;
	gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;
}
[fragment]
#version 120

uniform sampler2D texture;

varying vec3 light;

void main() {
	vec4 colour = texture2D(texture, gl_TexCoord[0].st);
	gl_FragColor = vec4(colour.rgb * light, colour.a);
}
