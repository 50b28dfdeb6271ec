/*
 * Holds the single ok flag Gson reads from the send-result response, with equality and hashing on
 * that flag.
 */
package com.drarobex.quiz.data.model;

import com.google.gson.annotations.SerializedName;

public final class SendResultResultModel {

    /**
     * Gson sets this by reflection from the JSON key ok, so a missing key leaves it false.
     */
    @SerializedName("ok")
    private boolean ok;

    public final boolean getOk() {
        return this.ok;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof SendResultResultModel) && this.ok == ((SendResultResultModel) other).ok;
    }

    @Override
    public int hashCode() {
        // Gives 1 for true and 0 for false, which keeps it consistent with equals on the flag
        // alone.
        return this.ok ? 1 : 0;
    }

    @Override
    public String toString() {
        return "SendResultResultModel(ok=" + this.ok + ")";
    }
}
