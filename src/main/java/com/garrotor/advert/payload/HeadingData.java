/*
 * Holds the heading report values as strings that default to "N/A"; toJsonBody writes them under
 * the short keys magnetic, accuracy, x, y, z and true.
 */
package com.garrotor.advert.payload;

import org.json.JSONObject;

/**
 * Class representing the Heading data
 */
class HeadingData extends Report {

    String magnetic = "N/A";
    String accuracy = "N/A";
    String axisX = "N/A";
    String axisY = "N/A";
    String axisZ = "N/A";
    String trueHeading = "N/A";

    HeadingData(String key) {
        super(key);
    }


    @Override
    protected JSONObject toJsonBody() throws Exception {
        JSONObject object = new JSONObject();
        object.put("magnetic", magnetic);
        object.put("accuracy", accuracy);
        object.put("x", axisX);
        object.put("y", axisY);
        object.put("z", axisZ);
        // trueHeading goes out under the key "true", and axisX, axisY and axisZ under x, y and z.
        object.put("true", trueHeading);

        return object;
    }
}
