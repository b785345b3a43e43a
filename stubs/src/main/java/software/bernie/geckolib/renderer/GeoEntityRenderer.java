// Stand-in for GeckoLib 4 (software.bernie.geckolib.renderer.GeoEntityRenderer): resolves and checks what an entity would draw.
package software.bernie.geckolib.renderer;

import com.google.gson.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import net.minecraft.client.renderer.entity.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.*;
import software.bernie.geckolib.model.GeoModel;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> {
	protected final GeoModel<T> model;

	public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
		super(context);
		this.model = model;
	}
	@Override
	public ResourceLocation getTextureLocation(T entity) {
		return model.getTextureResource(entity);
	}

	/** Loads the model's geo, texture and animation files, runs the controllers; says what was drawn. */
	public String render(T entity, float partialTick) {
		ResourceLocation geo = model.getModelResource(entity), texture = getTextureLocation(entity), anim = model.getAnimationResource(entity);
		if (!json("geo model", geo).has("minecraft:geometry")) throw new IllegalStateException("Invalid geo model " + geo + ": no minecraft:geometry");
		byte[] png = load("texture", texture);
		if (png.length < 8 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') throw new IllegalStateException("Texture " + texture + " is not a PNG");
		JsonObject animations = json("animation", anim).getAsJsonObject("animations");
		List<String> playing = new ArrayList<>();
		AnimatableManager<T> manager = entity.getAnimatableInstanceCache().getManagerForId(entity.getId());
		for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
			if (controller.handleAnimationState(new AnimationState<>(entity, partialTick)) != PlayState.CONTINUE) continue;
			RawAnimation raw = controller.getCurrentRawAnimation();
			if (raw == null || raw.getAnimationStages().isEmpty()) continue;
			for (RawAnimation.Stage stage : raw.getAnimationStages()) {
				if (animations == null || !animations.has(stage.animationName())) {
					throw new IllegalStateException("Unable to find animation: " + stage.animationName() + " in " + anim);
				}
			}
			playing.add(raw.getAnimationStages().get(0).animationName());
		}
		return "geo=" + geo + ", texture=" + texture + ", animation=" + (playing.isEmpty() ? "none" : String.join("+", playing));
	}

	private static JsonObject json(String what, ResourceLocation location) {
		return JsonParser.parseString(new String(load(what, location), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static byte[] load(String what, ResourceLocation location) {
		String path = "assets/" + location.getNamespace() + "/" + location.getPath();
		// Reads from the classpath; GeckoLib loads these through the game's resource manager.
		try (InputStream in = GeoEntityRenderer.class.getClassLoader().getResourceAsStream(path)) {
			if (in == null) throw new IllegalStateException("Missing " + what + " " + location + " (" + path + ")");
			return in.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
