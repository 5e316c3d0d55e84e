package cn.obdelor.kaito;

/*
 * Stand-in for the game's own Activity (the game is a host program, not part of this project).
 * The manifest's activity_class names it; it only extends AbstractMobageActivity.
 */
public class GameActivity extends AbstractMobageActivity {
}
