[vertex]
#version 120

const int MAX_LIGHTS = 8;

// Tangent of the vertex (the direction the texture's u grows in), from the room's tangent buffer.
attribute vec3 attribute0;

// Room lights: direction xyz and strength w, world position xyz and spot cut-off (degrees) w.
uniform vec4 light_directions[MAX_LIGHTS];
uniform vec4 light_positions[MAX_LIGHTS];
uniform vec4 light_diffuse[MAX_LIGHTS];
uniform float light_spotLight[MAX_LIGHTS];
// Room lights plus the player light while it is on (pla).
uniform float lights;

// The player light, packed the same way.
uniform vec4 pld;
uniform vec4 plp;
uniform vec4 pldiff;
uniform float plsl;
uniform float pla;

// Light reaching the vertex, and the direction to the main light (the player light while it is
// on, else the room's first light) in the vertex's tangent space, for the normal map.
varying vec3 light;
varying vec3 keyLight;

// Diffuse light from one source at p. It falls off as strength / (1 + d^2). A spot light lights
// only inside its cut-off cone, with a soft rim; a light without a direction (the menu room's
// flickering one) shines all around like a point light.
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
	return diff.rgb * (max(dot(n, l), 0.0) * falloff);
}

// Room vertices are given in world space, so the lighting works on gl_Vertex directly. It is
// done per vertex (the room meshes are finely cut) because per-pixel light loops are too slow on
// software renderers.
void main() {
	vec3 p = gl_Vertex.xyz;
	vec3 n = normalize(gl_Normal);
	vec3 t = attribute0 - n * dot(n, attribute0);
	float tl = length(t);
	t = tl > 0.00001 ? t / tl : vec3(0.0);

	light = gl_LightModel.ambient.rgb;
	int roomLights = int(lights - pla + 0.5);
	for(int i = 0; i < MAX_LIGHTS; i++) {
		if(i >= roomLights)
			break;
		light += shade(p, n, light_directions[i], light_positions[i], light_diffuse[i], light_spotLight[i]);
	}
	vec3 key = p + n;
	if(roomLights > 0)
		key = light_positions[0].xyz;
	if(pla > 0.5) {
		light += shade(p, n, pld, plp, pldiff, plsl);
		key = plp.xyz;
	}
	vec3 k = key - p;
	keyLight = vec3(dot(k, t), dot(k, cross(n, t)), dot(k, n));

	gl_TexCoord[0] = gl_MultiTexCoord0;
	gl_TexCoord[1] = gl_MultiTexCoord1;
	gl_TexCoord[2] = gl_MultiTexCoord2;
	gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;
}
[fragment]
#version 120

uniform sampler2D texture;
uniform sampler2D normal_map;
uniform sampler2D light_map;

varying vec3 light;
varying vec3 keyLight;

void main() {
	// The normal map scales the light by how much more or less its normal faces the main light
	// than the flat surface does; a flat map (128, 128, 255) leaves it unchanged.
	vec3 m = normalize(texture2D(normal_map, gl_TexCoord[1].st).xyz * 2.0 - 1.0);
	vec3 k = normalize(keyLight);
	float bump = 1.0;
	if(k.z > 0.05)
		bump = clamp(dot(m, k) / k.z, 0.0, 1.5);

	vec4 colour = texture2D(texture, gl_TexCoord[0].st);
	vec3 baked = texture2D(light_map, gl_TexCoord[2].st).rgb;
	gl_FragColor = vec4(colour.rgb * baked * light * bump, colour.a);
}
