/*
 * Callback through which a list of upcoming programs reaches the screen.
 */
package com.app.radioislam.interfaces;

import com.app.radioislam.model.RadioUpcomingModel;

import java.util.List;

public interface UpdatePlayListListener {
    void updatePlayList(List<RadioUpcomingModel> radioUpcomingModelList);
}
