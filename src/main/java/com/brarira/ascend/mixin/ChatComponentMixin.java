package com.brarira.ascend.mixin;

import com.brarira.ascend.client.render.ChatTitles;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.util.FormattedCharSequence;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Passes every chat line through {@link ChatTitles} as it is drawn, so title letters carry their
 * rarity's frame colours.
 */
@Mixin(ChatComponent.class)
public abstract class ChatComponentMixin {

    /**
     * Index 1 is the FormattedCharSequence argument of drawString. The font at index 0 and the
     * three int arguments are passed on unchanged.
     */
    @ModifyArg(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Lnet/minecraft/util/FormattedCharSequence;III)I"), index = 1)
    private FormattedCharSequence ascend$animateTitles(FormattedCharSequence line) {
        return ChatTitles.animate(line);
    }
}
