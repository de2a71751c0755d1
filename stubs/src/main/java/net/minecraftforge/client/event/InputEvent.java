// Stand-in for Minecraft Forge 47 (1.20.1): InputEvent, raw mouse and keyboard input.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Cancelable;

public abstract class InputEvent extends net.minecraftforge.eventbus.api.Event {
    @Cancelable
    public static class MouseScrollingEvent extends InputEvent {
        private final double scrollDelta;
        private final double mouseX;
        private final double mouseY;

        /**
         * Omits Forge's left, middle and right button-down flags and their getters.
         */
        public MouseScrollingEvent(double scrollDelta, double mouseX, double mouseY) {
            this.scrollDelta = scrollDelta;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public double getScrollDelta() {
            return scrollDelta;
        }

        public double getMouseX() {
            return mouseX;
        }

        public double getMouseY() {
            return mouseY;
        }
    }
}
