/*
 * Draws the training opponent with the player model and one fixed texture. The annotated static
 * register method, subscribed on the client side only, hooks a constructor reference into the
 * renderer registration event.
 */
package com.peldevex.client;

import com.peldevex.mob.MurimEntities;
import com.peldevex.mob.TrainingOpponentEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** The training opponent: a plain player-shaped figure. */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class TrainingOpponentRenderer extends HumanoidMobRenderer<TrainingOpponentEntity, PlayerModel<TrainingOpponentEntity>> {
    /**
     * Every training opponent uses this same texture.
     */
    private static final ResourceLocation SKIN =
            ResourceLocation.fromNamespaceAndPath("peldevex", "textures/entity/training_opponent.png");

    public TrainingOpponentRenderer(EntityRendererProvider.Context context) {
        // The false argument selects the regular player arm width; 0.5 is the shadow radius.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(TrainingOpponentEntity entity) {
        return SKIN;
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // The constructor reference lets the game build the renderer once it has a context.
        event.registerEntityRenderer(MurimEntities.TRAINING_OPPONENT.get(), TrainingOpponentRenderer::new);
    }
}
