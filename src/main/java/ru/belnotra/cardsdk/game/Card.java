/*
 * Represents one playing card. Suit, rank type and weight are fixed at construction. The rest is
 * mutable state: where the card lies, whose it is, bit-flag attributes, image names, image
 * resource ids, and an id that defaults to type*10+suit. Ordering between cards is delegated to a
 * Comparator set on each card.
 */
package ru.belnotra.cardsdk.game;

import java.io.Serializable;
import java.util.Comparator;

public final class Card implements Serializable {

    private static final long serialVersionUID = 8085406418359265623L;

    /* *********** Константы *********************** */

    /** Номер масти - Пики */
    public static final int SUIT_SPADES = 1;

    /** Номер масти - Трефи */
    public static final int SUIT_CLUBS = 2;

    /** Номер масти - Бубны */
    public static final int SUIT_DIAMONDS = 3;

    /** Номер масти - Червы */
    public static final int SUIT_HEARTS = 4;

    /** тип карты - 2 */
    public static final int TYPE_TWO = 2;

    /** тип карты - 3 */
    public static final int TYPE_THREE = 3;

    /** тип карты - 4 */
    public static final int TYPE_FOUR = 4;

    /** тип карты - 5 */
    public static final int TYPE_FIVE = 5;

    /** тип карты - 6 */
    public static final int TYPE_SIX = 6;

    /** тип карты - 7 */
    public static final int TYPE_SEVEN = 7;

    /** тип карты - 8 */
    public static final int TYPE_EIGHT = 8;

    /** тип карты - 9 */
    public static final int TYPE_NINE = 9;

    /** тип карты - 10 */
    public static final int TYPE_TEN = 10;

    /** тип карты - валет */
    public static final int TYPE_JACK = 11;

    /** тип карты - дама */
    public static final int TYPE_QUEEN = 12;

    /** тип карты - король */
    public static final int TYPE_KING = 13;

    /** тип карты - туз */
    public static final int TYPE_ACE = 14;

    /**
     * The FLAG_* values are single-bit masks for attr, combined with setAttr(int, boolean) and
     * tested with isAttr. Note that FLY is 8 and BLINK is 16, not in declaration order.
     */
    public static final int FLAG_VIS = 1;

    public static final int FLAG_FACE = 2;

    public static final int FLAG_SEL = 4;

    public static final int FLAG_BLINK = 16;

    public static final int FLAG_FLY = 8;

    public static final int FLAG_BLANK = 64;

    public static final int FLAG_REQUEST_FACE = 32;

    public static final int FLAG_NOTICED = 128;

    /**
     * Distinct powers of two from 0x01 to 0x20, so several can be combined into one mask.
     */
    public static final int HANDCARD = 0x01;

    public static final int MOVECARD = 0x02;

    public static final int POOLCARD = 0x04;

    public static final int WIDOWCARD = 0x08;

    public static final int TRICKCARD = 0x10;

    public static final int DOWNCARD = 0x20;

    /* *********** Переменные ********************** */

    private Comparator<Card> comparator;

    private transient Object tag;

    private String imageName;

    private String backImageName;

    private String imageNameDefault;

    private String backImageNameDefault;

    /**
     * Set by the constructor to type*10+suit, so the queen of hearts (12, 4) gets 124 and a blank
     * card gets 0. setId may override it.
     */
    private int id;

    /** номер масти - Пики, Трефи, Бубны, Червы; см. SUIT_* */
    private final int suit;

    /** номер типа карты - 2, 3, .. 13, 14 */
    private final int type;

    /** цена карты */
    private final int weight;

    /** где сейчас карта */
    private int where;

    /** кому отдана карта */
    private int whose = 0;

    private int bindSmartId = 0;

    /**
     * Transient like tag: these resource ids are not serialized and read back as 0, so they must
     * be set again after deserialization.
     */
    private transient int imgFaceResId = 0;

    private transient int imgBackResId = 0;

    private transient int imgResId = 0;
    private int targetWhose;
    private int attr;

    /**
     * No range checks. imgSrc becomes imageName, while the back and default image names stay null
     * until they are set.
     */
    public Card(final int type, final int suit, final int weight, final String imgSrc) {
        this.type = type;
        this.suit = suit;
        this.weight = weight;
        this.imageName = imgSrc;
        this.id = type * 10 + suit;
    }

    /**
     * A blank card has type, suit and weight of zero, an empty image name and FLAG_BLANK set in
     * attr, so its id is 0.
     */
    public Card() {
        this(0, 0, 0, "");
        setAttr(Card.FLAG_BLANK, true);
    }

    /**
     * Copies type, suit, weight, image name, owner, attributes, tag and the three resource ids.
     * The id is recomputed from type and suit, and where, targetWhose, bindSmartId, the comparator
     * and the back and default image names keep their defaults.
     */
    public Card(Card template) {
        this(template.getType(), template.getSuit(), template.getWeight(), template.getImageName());

        setWhose(template.getWhose());
        setAttr(template.getAttr());
        setTag(template.getTag());
        setImgFaceResId(template.getImgFaceResId());
        setImgBackResId(template.getImgBackResId());
        setImgResId(template.getImgResId());
    }

    public int getBindSmartId() {
        return this.bindSmartId;
    }

    public void setBindSmartId(int bindSmartId) {
        this.bindSmartId = bindSmartId;
    }

    public int getAttr() {
        return this.attr;
    }

    public void setAttr(int attr) {
        this.attr = attr;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Object getTag() {
        return this.tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public String getImageName() {
        return this.imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getBackImageName() {
        return this.backImageName;
    }

    public void setBackImageName(String backImageName) {
        this.backImageName = backImageName;
    }

    public void setImageNameDefault(String imageNameDefault) {
        this.imageNameDefault = imageNameDefault;
    }

    public void setBackImageNameDefault(String backImageNameDefault) {
        this.backImageNameDefault = backImageNameDefault;
    }

    public String getImageNameDefault() {
        return this.imageNameDefault;
    }

    public String getBackImageNameDefault() {
        return this.backImageNameDefault;
    }

    public int getSuit() {
        return this.suit;
    }

    public int getType() {
        return this.type;
    }

    public int getWeight() {
        return this.weight;
    }

    public int getWhere() {
        return this.where;
    }

    public void setWhere(int where) {
        this.where = where;
    }

    public int getWhose() {
        return this.whose;
    }

    public void setWhose(int whose) {
        this.whose = whose;
    }

    /**
     * Sets or clears every bit of the mask. With attr 3 (VIS|FACE), setAttr(FLAG_SEL, true) gives
     * 7, and then setAttr(FLAG_FACE, false) gives 5.
     */
    public void setAttr(int attr, boolean is) {
        if (is)
            this.attr = this.attr | attr; // +
        else
            this.attr = this.attr & ~attr; // -
    }

    /**
     * True when any bit of the mask is set, not only when all are: with attr 1, isAttr(FLAG_VIS |
     * FLAG_FACE) is true.
     */
    public boolean isAttr(int attr) {

        if ((this.attr & attr) > 0)
            return true;
        else
            return false;

    }

    public int getTargetWhose() {
        return this.targetWhose;
    }

    public void setTargetWhose(int targetWhose) {
        this.targetWhose = targetWhose;
    }

    public int getImgFaceResId() {
        return this.imgFaceResId;
    }

    public void setImgFaceResId(int imgFaceResId) {
        this.imgFaceResId = imgFaceResId;
    }

    public int getImgBackResId() {
        return this.imgBackResId;
    }

    public void setImgBackResId(int imgBackResId) {
        this.imgBackResId = imgBackResId;
    }

    public int getImgResId() {
        return this.imgResId;
    }

    public void setImgResId(int imgDrawId) {
        this.imgResId = imgDrawId;
    }

    public void setComparator(Comparator<Card> comparator) {
        this.comparator = comparator;
    }

    /**
     * Without a comparator every pair compares as equal (0). Otherwise the result is the
     * comparator applied with this card first.
     */
    public int compare(Card card) {
        if (this.comparator != null) {
            return this.comparator.compare(this, card);
        } else {
            return 0;
        }
    }

}
