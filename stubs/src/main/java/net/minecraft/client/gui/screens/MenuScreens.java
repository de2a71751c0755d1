// Stand-in for Minecraft 1.20.1: MenuScreens, which screen opens for each menu type.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    /** register */
    public static <M extends AbstractContainerMenu, U extends Screen> void m_96206_(
            MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        // A repeat registration replaces the earlier one; Minecraft throws IllegalStateException
        // instead.
        SCREENS.put(type, constructor);
    }

    /** Whether a screen is registered for the menu type. */
    public static boolean has(MenuType<?> type) {
        return SCREENS.containsKey(type);
    }

    /** create: opens the screen registered for the menu's type over the client's copy of the menu. */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> boolean m_96201_(MenuType<T> type, Minecraft minecraft,
            T menu, Component title) {
        ScreenConstructor<T, ?> constructor = (ScreenConstructor<T, ?>) SCREENS.get(type);
        // Minecraft logs a warning here and returns nothing.
        if (constructor == null) return false;
        Screen screen = constructor.m_96214_(menu, minecraft.f_91074_.m_150109_(), title);
        minecraft.f_91074_.f_36096_ = menu;
        minecraft.m_91152_(screen);
        return true;
    }

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U m_96214_(T menu, Inventory inventory, Component title);
    }
}
