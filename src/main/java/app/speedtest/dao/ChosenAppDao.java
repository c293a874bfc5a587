package app.speedtest.dao;

import java.util.List;

import model.AppSlotEntity;

/**
 * The apps chosen on the app chooser, one row per filled slot in app_choice.
 */
public interface ChosenAppDao {
    void deleteAll();

    void insert(AppSlotEntity entity);

    /** The chosen apps in slot order. */
    List<AppSlotEntity> getAll();
}
