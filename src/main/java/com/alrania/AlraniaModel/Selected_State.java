/*
 * Pairs a state id with its display name. Both start as empty strings, so the getters return ""
 * rather than null until a setter passes null.
 */
package com.alrania.AlraniaModel;

public class Selected_State {
    String state_id = "";
    String state_name = "";

    public Selected_State() {
    }

    public Selected_State(String cat_id, String cat_name) {
        this.state_id = cat_id;
        this.state_name = cat_name;

    }

    public String getstateId() {
        return state_id;
    }

    public void setstateId(String cat_id) {
        this.state_id = cat_id;
    }

    public String getstateName() {
        return state_name;
    }

    public void setstateName(String cat_name) {
        this.state_name = cat_name;
    }


    /**
     * Returns only the name, so code that prints this object shows the name and not the id.
     */
    @Override
    public String toString() {
        return this.state_name;
    }
}
