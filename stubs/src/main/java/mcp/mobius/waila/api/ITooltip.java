// Stand-in for WTHIT 8 API: ITooltip, the lines of a tooltip.
package mcp.mobius.waila.api;

import net.minecraft.network.chat.Component;

public interface ITooltip {
    void addLine(Component line);
}
