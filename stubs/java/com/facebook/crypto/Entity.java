// Stand-in for Conceal's Entity: the name bound to encrypted data; decrypting needs the same name.
package com.facebook.crypto;

public class Entity {

    final String name;

    public Entity(String name) {
        this.name = name;
    }
}
