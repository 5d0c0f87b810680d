package com.draririx.libs.moboalerts;

import java.util.ArrayList;

class MoboAlertsServerResponse {

    /**
     * Date of the last update on the server.
     */
    String updated;

    /**
     * Array of ids to delete
     */
    int[] delete;

    ArrayList<MoboAlert> alerts;

    /**
     * Minimum time between two mobo alerts.
     */
    int minTimeBetweenAlerts;
}
