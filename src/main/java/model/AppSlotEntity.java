package model;

/**
 * One row of the app_choice table: a chosen app and the slot it sits in.
 */
public class AppSlotEntity {
    public final String name;
    public final int position;

    public AppSlotEntity(String name, int position) {
        this.name = name;
        this.position = position;
    }
}
