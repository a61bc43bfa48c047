/*
 * Stand-in for com.commonsware.cwac.cam2.CameraSelectionCriteria of the CWAC-Cam2 library (not served).
 * Which camera to use: the wanted facing, and whether only that facing will do.
 */
package com.commonsware.cwac.cam2;

public class CameraSelectionCriteria {
    private Facing facing = null;
    private boolean facingExactMatch = false;

    private CameraSelectionCriteria() {
    }

    public Facing getFacing() {
        return facing;
    }

    public boolean isFacingExactMatch() {
        return facingExactMatch;
    }

    public static class Builder {
        private final CameraSelectionCriteria result = new CameraSelectionCriteria();

        public Builder facing(Facing facing) {
            result.facing = facing;
            return this;
        }

        public Builder facingExactMatch(boolean facingExactMatch) {
            result.facingExactMatch = facingExactMatch;
            return this;
        }

        public CameraSelectionCriteria build() {
            return result;
        }
    }
}
