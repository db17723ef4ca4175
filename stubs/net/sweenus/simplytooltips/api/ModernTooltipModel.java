// Stand-in for the Simply Tooltips mod API (host code, not part of Ascend): plain working replacement.
package net.sweenus.simplytooltips.api;

import java.util.List;
import net.minecraft.network.chat.Component;

public record ModernTooltipModel(String title, List<String> badges, int borderStyle, List<String> abilityLines,
        List<String> bodyLines, List<Component> extraLines, TooltipTheme theme, UpgradeSection upgradeSection,
        String animKeyExtra, String themeKey, Component hint, List<String> affixLines, ItemFrameProgress itemFrameProgress) {
}
