// Stand-in for the optional TACZ guns mod (not available here): a gun's index entry with its type
// (pistol, rifle, smg, ...).
package com.tacz.guns.resource.index;

public class CommonGunIndex {
    private final String type;

    public CommonGunIndex(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
