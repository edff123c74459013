/**
 * A traffic car or the truck in levels 4-5. x is a pixel x on the lane grid and y the world y.
 * State 5 is a car moving down the world, 17 the truck coming from behind, and 0 stopped.
 */
final class Enemy {

    int x;
    int y;
    int state;
    boolean clear = true;

    Enemy(int state, int x, int y, RacingCanvas3 canvas) {
        this.state = state;
        this.x = x;
        this.y = y;
    }

    /**
     * Cars (state 5) move 5 px toward larger y; the truck (state 17) moves 17 px toward smaller y
     * and passes the player.
     */
    void advance() {
        if (state == 17) {
            y -= state;
        } else {
            y += state;
        }
    }
}
