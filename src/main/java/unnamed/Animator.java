/*
 * Plays one of four note sequences on a thread of its own, once through play() or looped through
 * start(). Each run saves the shared generation counter when it starts. The loop checks that
 * counter before every note, and stopAll() increments it, so each thread already playing ends
 * after its current note.
 */
package unnamed;

/**
 * 游戏音效：0 封面乐曲，1 出牌，2 不能出牌，3 结算。以音符播放。
 */
public class Animator implements Runnable {

    /** 音量：255 开，0 关 */
    public static int soundLevel = 255;

    /** 各音效的音符和时长(毫秒) */
    private static final int[][] tunes = {
        { 72, 200, 76, 200, 79, 200, 84, 400, 79, 200, 76, 200, 72, 400, 0, 400 },
        { 84, 60 },
        { 60, 80, 55, 160 },
        { 72, 150, 76, 150, 79, 150, 84, 300 },
    };

    /** 每次 stopAll() 加一，正在播放的音效据此停止 */
    private static volatile int generation;

    private int id;
    private boolean repeat;

    public Animator(int id) {
        this.id = id;
    }

    /** 循环播放，直到 stopAll() */
    public void start() {
        repeat = true;
        new Thread(this).start();
    }

    /** 播放一次 */
    public void play() {
        repeat = false;
        new Thread(this).start();
    }

    public static void stopAll() {
        generation++;
    }

    public void run() {
        // A later stopAll() makes this saved value differ from generation, which ends both loops.
        int current = generation;
        do {
            for (int i = 0; i < tunes[id].length && current == generation; i += 2) {
                // Entries are (note, milliseconds) pairs. A note of 0, as at the end of the cover
                // tune, is a rest: the thread only sleeps for that time.
                if (tunes[id][i] > 0) GameEngine.playTone(tunes[id][i], tunes[id][i + 1]);
                GameEngine.sleep(tunes[id][i + 1]);
            }
        } while (repeat && current == generation);
    }
}
