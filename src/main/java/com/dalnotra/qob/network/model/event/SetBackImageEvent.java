/*
 * A holder for one public, mutable image path string, which its only constructor sets.
 */
package com.dalnotra.qob.network.model.event;

public class SetBackImageEvent {

    public String imagePath;

    public SetBackImageEvent(String imagePath) {
        this.imagePath = imagePath;
    }
}
