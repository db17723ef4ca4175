// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** Hands out one builder per render type; endBatch() "draws" them. Text drawn through it is recorded. */
    class BufferSource implements MultiBufferSource {
        public record DrawnText(String text, float x, float y, float z, int color) {}

        private final Map<RenderType, BufferBuilder> building = new LinkedHashMap<>();
        private final List<DrawnText> texts = new ArrayList<>();
        private int batches;

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return building.computeIfAbsent(renderType, t -> new BufferBuilder(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR_LIGHTMAP));
        }

        public void endBatch() {
            // Nothing is drawn, unlike Minecraft; each built buffer only adds one to batches().
            for (BufferBuilder b : building.values()) if (b.build() != null) batches++;
            building.clear();
        }

        public void recordText(String text, float x, float y, int color, Matrix4f matrix) {
            Vector3f at = matrix.transformPosition(x, y, 0, new Vector3f());
            texts.add(new DrawnText(text, at.x(), at.y(), at.z(), color));
        }

        /** Text drawn since the last clear (the frame's in-world text, e.g. nameplates). */
        public List<DrawnText> texts() { return texts; }

        public int batches() { return batches; }

        public void clear() {
            building.clear();
            texts.clear();
            batches = 0;
        }
    }
}
