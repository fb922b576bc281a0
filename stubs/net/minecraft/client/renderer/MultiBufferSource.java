// Stand-in for Minecraft's MultiBufferSource: hands out a vertex consumer per render type; nothing is drawn.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate() {
        return new BufferSource();
    }

    /** Buffers by render type, counting the vertices written until each batch ends. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> open = new LinkedHashMap<>();
        private long verticesEnded;

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return open.computeIfAbsent(type, t -> new BufferBuilder(t.mode(), t.format()));
        }

        public void endBatch(RenderType type) {
            BufferBuilder b = open.remove(type);
            if (b != null) {
                var mesh = b.build();
                if (mesh != null) verticesEnded += mesh.vertexCount();
            }
        }

        public void endBatch() {
            for (RenderType t : open.keySet().toArray(RenderType[]::new)) endBatch(t);
        }

        /** Vertices written into batches that have ended (what a real source would have drawn). */
        public long verticesEnded() {
            return verticesEnded;
        }
    }
}
