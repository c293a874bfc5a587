package app.actions;

/**
 * What the mascot does when a screen hands it over: show a tip, or schedule one.
 */
public interface MonsterAction {
    void perform();
}
