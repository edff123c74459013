/**
 * A traffic car in levels 1-3. posX is on the 32 px lane grid and posY is the car's top in world
 * pixels. State 5 means moving and 0 stopped; RacingCanvas sets state and free itself.
 */
final class Obstacle {

    int posX;
    int posY;
    int state;
    boolean free = true;

    Obstacle(int state, int posX, int posY) {
        this.state = state;
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * Moves the car down the world, toward larger Y and the player, by the moving state's 5 px.
     */
    void advance() {
        posY += state;
    }

    /**
     * Clears free when other stands in the lane this car is about to shift into around the wide
     * car at wideX, and the two overlap vertically by the given extents.
     */
    void avoid(Obstacle other, int wideX, int ownExtent, int otherExtent) {
        int targetX;
        if (wideX == 32) {
            targetX = posX + 32;
        } else if (wideX < 64 || wideX >= 128) {
            targetX = posX - 32;
        } else if ((posX == 64 && wideX == 64) || (posX == 96 && wideX == 96)) {
            targetX = posX - 32;
        } else {
            targetX = posX + 32;
        }
        if (other.posX == targetX && (Math.abs(posY - other.posY) <= otherExtent || Math.abs(posY - (other.posY + ownExtent)) <= otherExtent)) {
            free = false;
        }
    }
}
