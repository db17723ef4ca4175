package com.brarira.ascend.mixin;

import com.brarira.ascend.client.render.TabListTitles;

import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hands each tab-list entry to {@link TabListTitles}, so a worn title of an animated rarity is drawn
 * letter by letter; a null result keeps the name the server sent.
 */
@Mixin(PlayerTabOverlay.class)
public abstract class PlayerTabOverlayMixin {

    /**
     * Runs before vanilla builds the name. Only setReturnValue cancels the method, so vanilla's
     * own name is used whenever animate returns null.
     */
    @Inject(method = "getNameForDisplay", at = @At("HEAD"), cancellable = true)
    private void ascend$animateTitle(PlayerInfo info, CallbackInfoReturnable<Component> cir) {
        Component animated = TabListTitles.animate(info);
        // A null result means this entry gets no animated title.
        if (animated != null) {
            cir.setReturnValue(animated);
        }
    }
}
