// Stand-in for Jade 11 API: ITooltip, the lines of a tooltip.
package snownee.jade.api;

import net.minecraft.network.chat.Component;

/**
 * Only add; Jade's ITooltip also has append, clear and more.
 */
public interface ITooltip {
    void add(Component line);
}
