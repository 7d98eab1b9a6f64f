/*
 * Holds a string key together with a payload of any type.
 */
package com.example.jinhaigang.model;

public class Action {
    public String key;
    public Object data;

    public Action (String key,Object data){
        this.key = key;
        this.data = data;
    }
}
