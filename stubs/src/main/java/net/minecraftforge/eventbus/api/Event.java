// Stand-in for Minecraft Forge 47 (1.20.1): Event, the base of every posted event (cancel flag and result).
package net.minecraftforge.eventbus.api;

public class Event {
    public enum Result {
        DENY, DEFAULT, ALLOW
    }

    private static final ClassValue<boolean[]> FLAGS = new ClassValue<>() {
        @Override protected boolean[] computeValue(Class<?> type) {
            boolean cancelable = false, result = false;
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                cancelable |= c.isAnnotationPresent(Cancelable.class);
                result |= c.isAnnotationPresent(HasResult.class);
            }
            return new boolean[]{cancelable, result};
        }
    };

    private boolean canceled;
    private Result result = Result.DEFAULT;

    public Event() {
    }

    public boolean isCancelable() {
        return FLAGS.get(getClass())[0];
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable())
            throw new UnsupportedOperationException("Attempted to call Event#setCanceled() on a non-cancelable event of type: " + getClass().getName());
        canceled = cancel;
    }

    public boolean hasResult() {
        return FLAGS.get(getClass())[1];
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result value) {
        result = value;
    }
}
