// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.MultiBufferSource: a plain replacement written from this mod's callers.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Hands out a vertex buffer per render type.
 */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /**
     * A buffer per render type; ending a batch empties it.
     */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return this.buffers.computeIfAbsent(renderType, t -> new BufferBuilder());
        }

        public void endBatch(RenderType renderType) {
            BufferBuilder buffer = this.buffers.get(renderType);
            if (buffer != null) {
                buffer.clear();
            }
        }

        public void endBatch() {
            for (RenderType renderType : this.buffers.keySet()) {
                this.endBatch(renderType);
            }
        }
    }
}
