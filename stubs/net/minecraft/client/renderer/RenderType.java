// Stand-in for Minecraft's RenderType: a named drawing mode (format, primitive mode, state); the factories return cached instances.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> CACHE = new HashMap<>();

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                             boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                             CompositeState state) {
        return create(name, format, mode, bufferSize, false, false, state);
    }

    private static RenderType cached(String name, ResourceLocation texture, VertexFormat format, VertexFormat.Mode mode) {
        String key = texture == null ? name : name + "[" + texture + "]";
        // Every factory type here gets the same state: its texture or none, builder defaults for
        // all else, a buffer size of 1536 and crumbling on. Minecraft gives each type its own
        // shader, transparency, lightmap and overlay state, buffer size and sorting.
        return CACHE.computeIfAbsent(key, k -> create(name, format, mode, 1536, true, false,
                CompositeState.builder()
                        .setTextureState(texture == null ? NO_TEXTURE : new TextureStateShard(texture, false, false))
                        .createCompositeState(true)));
    }

    private static RenderType entity(String name, ResourceLocation texture) {
        return cached(name, texture, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    public static RenderType solid() {
        return cached("solid", null, DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    }

    public static RenderType cutout() {
        return cached("cutout", null, DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    }

    public static RenderType translucent() {
        return cached("translucent", null, DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return entity("entity_cutout_no_cull", texture);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return entity("entity_translucent", texture);
    }

    public static RenderType entityTranslucent(ResourceLocation texture, boolean outline) {
        // Here false picks a separately cached type, but its state still has outline set, because
        // cached always passes true. Minecraft's keeps one name and sets the state's outline flag
        // from this argument.
        return entity(outline ? "entity_translucent" : "entity_translucent_no_outline", texture);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return entity("entity_translucent_emissive", texture);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture, boolean outline) {
        return entity(outline ? "entity_translucent_emissive" : "entity_translucent_emissive_no_outline", texture);
    }

    public static RenderType itemEntityTranslucentCull(ResourceLocation texture) {
        return entity("item_entity_translucent_cull", texture);
    }

    public static RenderType eyes(ResourceLocation texture) {
        return entity("eyes", texture);
    }

    public static RenderType lightning() {
        return cached("lightning", null, DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS);
    }

    public static RenderType lines() {
        return cached("lines", null, DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES);
    }

    public static RenderType guiGhostRecipeOverlay() {
        return cached("gui_ghost_recipe_overlay", null, DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS);
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    /** A render type built from a composite state. */
    public static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            // Setup and clear are empty, so the state's shards are never set up; Minecraft's
            // composite type sets up and clears each shard of its state.
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> { }, () -> { });
            this.state = state;
        }

        public CompositeState state() {
            return state;
        }
    }

    public static final class CompositeState {
        final EmptyTextureStateShard textureState;
        final ShaderStateShard shaderState;
        final TransparencyStateShard transparencyState;
        final DepthTestStateShard depthTestState;
        final CullStateShard cullState;
        final LightmapStateShard lightmapState;
        final OverlayStateShard overlayState;
        final WriteMaskStateShard writeMaskState;
        final boolean outline;

        CompositeState(CompositeStateBuilder b, boolean outline) {
            this.textureState = b.textureState;
            this.shaderState = b.shaderState;
            this.transparencyState = b.transparencyState;
            this.depthTestState = b.depthTestState;
            this.cullState = b.cullState;
            this.lightmapState = b.lightmapState;
            this.overlayState = b.overlayState;
            this.writeMaskState = b.writeMaskState;
            this.outline = outline;
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }
    }

    public static final class CompositeStateBuilder {
        private EmptyTextureStateShard textureState = NO_TEXTURE;
        private ShaderStateShard shaderState = NO_SHADER;
        private TransparencyStateShard transparencyState = NO_TRANSPARENCY;
        private DepthTestStateShard depthTestState = LEQUAL_DEPTH_TEST;
        private CullStateShard cullState = CULL;
        private LightmapStateShard lightmapState = NO_LIGHTMAP;
        private OverlayStateShard overlayState = NO_OVERLAY;
        private WriteMaskStateShard writeMaskState = COLOR_DEPTH_WRITE;

        public CompositeStateBuilder setTextureState(EmptyTextureStateShard s) {
            textureState = s;
            return this;
        }

        public CompositeStateBuilder setShaderState(ShaderStateShard s) {
            shaderState = s;
            return this;
        }

        public CompositeStateBuilder setTransparencyState(TransparencyStateShard s) {
            transparencyState = s;
            return this;
        }

        public CompositeStateBuilder setDepthTestState(DepthTestStateShard s) {
            depthTestState = s;
            return this;
        }

        public CompositeStateBuilder setCullState(CullStateShard s) {
            cullState = s;
            return this;
        }

        public CompositeStateBuilder setLightmapState(LightmapStateShard s) {
            lightmapState = s;
            return this;
        }

        public CompositeStateBuilder setOverlayState(OverlayStateShard s) {
            overlayState = s;
            return this;
        }

        public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard s) {
            writeMaskState = s;
            return this;
        }

        public CompositeState createCompositeState(boolean outline) {
            return new CompositeState(this, outline);
        }
    }
}
