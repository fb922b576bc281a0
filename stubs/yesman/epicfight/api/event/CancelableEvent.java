// Stand-in for Epic Fight's cancelable hook events: a plain cancelled flag.
package yesman.epicfight.api.event;

public abstract class CancelableEvent {
    private boolean canceled;

    public boolean isCanceled() {
        return this.canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public void cancel() {
        this.canceled = true;
    }
}
