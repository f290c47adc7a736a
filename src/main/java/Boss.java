import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A stage boss. GameCanvas builds one per stage at load step 2 and drives it through the static
 * methods below; the boss reaches the canvas only through GameCanvas's public static helpers.
 * Positions are whole pixels, shot speeds tenths of a pixel per frame, as in GameCanvas.
 */
public final class Boss {
    /**
     * Part offsets from the boss centre, one row per part image, indexed by kind - 1. Part 0 is the
     * body, sized to the bullet box in GameCanvas.bossBodySize. The last part is the gun, which
     * shifts[0] pushes down; for kind 4 that is row 7, under which the laser forms.
     */
    private static final short[][][] partOffsets = new short[][][]{
            {{0, 0}, {0, 24}},
            {{0, 0}, {0, 10}},
            {{0, 0}, {-26, 0}, {26, 0}, {0, 18}},
            {{0, 0}, {-26, -6}, {26, -6}, {-10, -30}, {10, -30}, {-30, 8}, {30, 8}, {0, 30}}};
    /**
     * Starting life per kind. At power 1 the better of a hero's two weapons lands about 55 points
     * a second when every shot is on target, so with dodging each boss takes about a minute.
     */
    private static final int[] lifeTable = new int[]{2000, 2200, 2400, 2600};
    private static final int[] scoreTable = new int[]{20000, 30000, 40000, 50000};
    /**
     * The y where the boss stops entering and starts to fight.
     */
    private static final int fightY = 50;
    public boolean active = false;
    public boolean vulnerable = false;
    public int x;
    public int y;
    public int kind;
    public int life;
    public int scoreValue;
    public Image[] parts;
    public short[][] offsets;
    /**
     * Entry 0 is how far the gun is pushed down: a recoil after each shot, or, for kind 4, the
     * barrel running out while the laser charges.
     */
    public int[] shifts = new int[1];
    private GameCanvas canvas;
    private int fightTimer = 0;
    private int direction = 1;
    private int hitTimer = 0;
    private int deathFrame = 0;

    public Boss(GameCanvas canvas, int kind) {
        this.canvas = canvas;
        this.kind = kind;
        this.life = Boss.lifeTable[kind - 1];
        this.scoreValue = Boss.scoreTable[kind - 1];
        this.offsets = Boss.partOffsets[kind - 1];
        this.parts = new Image[this.offsets.length];
        for (int i = 0; i < this.parts.length; ++i) {
            this.parts[i] = GameCanvas.loadImage(canvas, new StringBuffer("/boss/").append(kind).append("_").append(i).append(".png").toString());
        }
        // The boss waits above the screen until the spawn table runs out.
        this.x = GameCanvas.scWidth >> 1;
        this.y = -40;
    }

    // 入场后按种类移动
    public static void tick(Boss boss) {
        if (boss.shifts[0] > 0) {
            --boss.shifts[0];
        }
        // The boss comes down 1 px per frame while the warning shows and takes no hits until it is
        // in place. A boss that starts in place, as the next of a chain does, fights at once.
        if (!boss.vulnerable) {
            if (boss.y < Boss.fightY) {
                ++boss.y;
                return;
            }
            boss.vulnerable = true;
        }
        ++boss.fightTimer;
        switch (boss.kind) {
            case 1:
                // Sweeps 1 px per frame and rests for 20 frames at each edge.
                if (boss.fightTimer % 120 < 100) {
                    Boss.sweep(boss, 1, 45);
                }
                break;
            case 2:
                // Sweeps 2 px per frame and bobs 5 px, so shots that step over its thin bar from
                // one height land on it from another.
                Boss.sweep(boss, 2, 52);
                Boss.bob(boss, 5, 2);
                break;
            case 3:
                // Follows the player across, 1 px per frame and no nearer the sides than 40 px, and
                // bobs 8 px up and down.
                if (GameCanvas.getMyX(boss.canvas) > boss.x && boss.x < GameCanvas.scWidth - 40) {
                    ++boss.x;
                } else if (GameCanvas.getMyX(boss.canvas) < boss.x && boss.x > 40) {
                    --boss.x;
                }
                Boss.bob(boss, 8, 4);
                break;
            default:
                // Drifts 1 px every other frame, and holds still while the laser is pinned.
                if (boss.fightTimer % 2 == 0 && boss.fightTimer % 150 >= 26) {
                    Boss.sweep(boss, 1, 50);
                }
                break;
        }
    }

    /**
     * Moves the boss down to height px below fightY and back up, 1 px every step frames.
     */
    private static void bob(Boss boss, int height, int step) {
        int phase = boss.fightTimer / step % (2 * height);
        boss.y = Boss.fightY + (phase < height ? phase : 2 * height - phase);
    }

    private static void sweep(Boss boss, int speed, int margin) {
        boss.x += boss.direction * speed;
        if (boss.x <= margin || boss.x >= GameCanvas.scWidth - margin) {
            boss.direction = -boss.direction;
        }
    }

    // 按种类发射弹幕，所有 Boss 子弹的 owner 为 999
    public static void shoot(Boss boss) {
        GameCanvas canvas = boss.canvas;
        int gunY = boss.y + boss.offsets[boss.offsets.length - 1][1];
        int t = boss.fightTimer;
        switch (boss.kind) {
            case 1:
                // Every 45 frames, three shots 5 frames apart along one aim at the player, so a
                // player who moves on slips past the stream.
                if (t % 45 == 0) {
                    GameCanvas.setAim(canvas, GameCanvas.calcVelocity(boss.x, gunY, GameCanvas.getMyX(canvas), GameCanvas.getMyY(canvas), 6));
                }
                if (t % 45 <= 10 && t % 5 == 0) {
                    int[] aim = GameCanvas.getAim(canvas);
                    GameCanvas.spawnEnemyShot(canvas, 0, boss.x, gunY, aim[0], aim[1], 999);
                    boss.shifts[0] = 3;
                }
                // A fan of seven down the lower half of the burst tables.
                if (t % 100 == 70) {
                    Boss.fan(boss, 2, boss.x, boss.y, 18, 30, 3);
                }
                break;
            case 2:
                // A timed burst shot drops from one end of the bar, picked at random, every 60
                // frames, and an aimed shot comes from the gun in between.
                if (t % 60 == 0) {
                    int end = GameCanvas.getRandom(canvas).nextInt() < 0 ? -40 : 40;
                    GameCanvas.spawnEnemyShot(canvas, 3, boss.x + end, boss.y, 0, 25, 999);
                }
                if (t % 60 == 30) {
                    Boss.aimedShot(boss, boss.x, gunY);
                }
                break;
            case 3:
                // A ring of 17 from the burst tables every 70 frames, and aimed shots from both
                // pods every 25.
                if (t % 70 == 0) {
                    Boss.fan(boss, 0, boss.x, boss.y, 0, 32, 2);
                }
                if (t % 25 == 0) {
                    Boss.aimedShot(boss, boss.x + boss.offsets[1][0], boss.y + boss.offsets[1][1]);
                    Boss.aimedShot(boss, boss.x + boss.offsets[2][0], boss.y + boss.offsets[2][1]);
                }
                break;
            default:
                // Every 150 frames the laser forms under the gun. GameCanvas keeps it pinned there
                // for 26 frames while the barrel runs out, then lets it go at 5 px per frame.
                if (t % 150 == 0) {
                    GameCanvas.spawnEnemyShot(canvas, 4, boss.x, gunY + 84, 0, 50, 999);
                }
                if (t % 150 < 26) {
                    boss.shifts[0] = t % 150 / 4;
                }
                // Fans from the turrets in turn, and an aimed shot from the gun.
                if (t % 60 == 40) {
                    int turret = t % 120 < 60 ? 5 : 6;
                    Boss.fan(boss, 2, boss.x + boss.offsets[turret][0], boss.y + boss.offsets[turret][1], 20, 28, 3);
                }
                if (t % 35 == 0) {
                    Boss.aimedShot(boss, boss.x, gunY);
                }
                break;
        }
    }

    private static void aimedShot(Boss boss, int fromX, int fromY) {
        int[] v = GameCanvas.calcVelocity(fromX, fromY, GameCanvas.getMyX(boss.canvas), GameCanvas.getMyY(boss.canvas), 7);
        GameCanvas.spawnEnemyShot(boss.canvas, 0, fromX, fromY, v[0], v[1], 999);
    }

    /**
     * Fires the even entries from first to last of the burst tables, each entry times speed.
     * Entries 16 to 32 run from left through down to right.
     */
    private static void fan(Boss boss, int type, int fromX, int fromY, int first, int last, int speed) {
        byte[] dx = GameCanvas.getBurstDx(boss.canvas);
        byte[] dy = GameCanvas.getBurstDy(boss.canvas);
        for (int i = first; i <= last; i += 2) {
            GameCanvas.spawnEnemyShot(boss.canvas, type, fromX, fromY, dx[i] * speed, dy[i] * speed, 999);
        }
    }

    public static void damage(Boss boss, int amount) {
        boss.life -= amount;
        boss.hitTimer = 3;
    }

    // 受击时在机体外围闪一圈白框
    public static void drawEffects(Boss boss, Graphics g) {
        if (boss.hitTimer > 0) {
            --boss.hitTimer;
            int w = boss.parts[0].getWidth();
            int h = boss.parts[0].getHeight();
            g.setColor(16777215);
            g.drawRect(boss.x - (w >> 1) - 1, boss.y - (h >> 1) - 1, w + 1, h + 1);
            g.drawRect(boss.x - (w >> 1) - 2, boss.y - (h >> 1) - 2, w + 3, h + 3);
        }
    }

    public static void draw(Boss boss, Graphics g) {
        Boss.drawParts(boss, g);
        // The danger warning blinks in the middle of the screen while the boss enters.
        if (!boss.vulnerable && GameCanvas.getTick(boss.canvas) % 10 < 5) {
            g.drawImage(GameCanvas.dangerImage, GameCanvas.scWidth >> 1, GameCanvas.scHeight >> 1, 3);
        }
    }

    private static void drawParts(Boss boss, Graphics g) {
        int gun = boss.parts.length - 1;
        for (int i = 0; i <= gun; ++i) {
            g.drawImage(boss.parts[i], boss.x + boss.offsets[i][0], boss.y + boss.offsets[i][1] + (i == gun ? boss.shifts[0] : 0), 3);
        }
    }

    /**
     * Plays one frame of the death: the parts burst one after another, 6 frames apart, over the
     * wreck, then one big blast at the centre. Returns true once it is over.
     */
    public static boolean drawDeath(Boss boss, Graphics g) {
        int blast = boss.parts.length * 6 + 10;
        if (boss.deathFrame < blast) {
            Boss.drawParts(boss, g);
            for (int i = 0; i < boss.parts.length; ++i) {
                int frame = boss.deathFrame - i * 6;
                if (frame >= 0 && frame < 25) {
                    GameCanvas.drawSmallBomb(boss.canvas, g, frame, boss.x + boss.offsets[i][0], boss.y + boss.offsets[i][1]);
                    g.setClip(0, 0, GameCanvas.scWidth, GameCanvas.scHeight);
                }
            }
        } else {
            GameCanvas.drawBigBomb(boss.canvas, g, boss.deathFrame - blast, boss.x, boss.y);
            g.setClip(0, 0, GameCanvas.scWidth, GameCanvas.scHeight);
        }
        return ++boss.deathFrame > blast + 25;
    }
}
