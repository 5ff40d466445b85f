/*
 * Builds one or more decks of Card objects, keeps them in an array and in an id-keyed map, and
 * answers filtered lookups by scanning the array. Image names are formed from the App.i().getSw()
 * prefix, the card's type/suit code and, for deck ids above 0, the deck design id. The map is
 * transient, so after deserialization init() must run before getCard(id) or getMapCards() can be
 * used. Lookups that stop at the first match follow construction order: deck by deck, suit by
 * suit, then type from low to high.
 */
package ru.belnotra.thousandplus.android.game;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;

import ru.belnotra.cardsdk.client.configuration.GameConfig;
import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Cards;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.thousandplus.android.App;

/**
 * Колода карт
 *
 */
public class PackOfCards
	extends Cards
	implements Serializable
{
	private static final long serialVersionUID = 7787958934920977109L;
	private static final String TAG = "PackOfCards";

	public static final String DECK_ID = "d";
	public static final String TYPE_ID = "c";
	public static final String SUIT_ID = "s";
	public static final String NUMBER_ID = "n";
	public static final String BACK_ID = "cardback";

	// rebuilt from cards in init()
	private transient HashMap<Integer, Card> mapCards;

	/**
	 * Holds every deck in turn. Deck k starts at k * size.
	 */
	private Card[] cards;
	private int suitsSize;
	private int deckImageId;
	private int cardbackNumberImageId;

	/**
	 * Builds one deck with four distinct suits.
	 */
	public PackOfCards(final int size, final int[] weights, final int deckImageId, final int cardbackNumberImageId) {
		this(size, 1, 4, weights, deckImageId, cardbackNumberImageId);
	}

	/**
	 * size is the number of cards per deck and takes the highest size / 4 types. weights is
	 * indexed by the position in the 13-entry type table, not by the card's type value.
	 */
	public PackOfCards(final int size, final int decksSize, final int suitsSize, final int[] weights, final int deckImageId, final int cardbackNumberImageId) {
		this.suitsSize = suitsSize;
		this.deckImageId = deckImageId;
		this.cardbackNumberImageId = cardbackNumberImageId;

		final int[] types = new int[] {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
		final int[] suits;
		// suitsSize 1 gives every card suit 1, and 2 alternates suits 1 and 4. Any other value
		// gives four distinct suits.
		if (suitsSize == 1) {
			suits = new int[] {1, 1, 1, 1};
		} else if (suitsSize == 2) {
			suits = new int[] {1, 4, 1, 4};
		} else {
			suits = new int[] {1, 2, 3, 4};
		}
		// Keeps ids unique when the suits above repeat, because the id uses this slot index
		// instead of the real suit.
		final int[] suitsVirtual = new int[] {1, 2, 3, 4};
		// For example, size 36 gives 36 / 4 = 9 and endIx = 13 - 9 = 4, so types 6..14 are built.
		// Size 52 gives endIx 0, which is all 13 types.
		final int endIx = types.length - size / suits.length;

		mapCards = new HashMap<Integer, Card>(size * decksSize);
		cards = new Card[size * decksSize];

		int cardsOffset = 0;
		int deckIndex = 0;
		// Every card in every deck shares one back image name.
		final String backImageName = createBackImageName(deckImageId, cardbackNumberImageId);
		// The do-while builds the first deck before it checks decksSize.
		do {
			final int idPrefix = deckIndex * 1000;
			int cardIndex = 0;
			for (int suitIndex = 0; suitIndex < suits.length; suitIndex++) {
				for (int typeIndex = endIx; typeIndex < types.length; typeIndex++) {
					StringBuilder imageNameBuff = new StringBuilder();
					imageNameBuff.append(TYPE_ID).append(types[typeIndex]);
					imageNameBuff.append(SUIT_ID).append(suits[suitIndex]);
					final String nameDef = imageNameBuff.toString();

					final String imageName = createCardImageName(imageNameBuff, deckImageId);
					final Card card = new Card(types[typeIndex], suits[suitIndex], weights[typeIndex], imageName);
					card.setImageNameDefault(nameDef);
					card.setBackImageName(backImageName);
					card.setBackImageNameDefault(BACK_ID);
					// For example, deck 1, type 12 in the third suit slot gives 1000 + 120 + 3 =
					// 1123. Type 14 with slot 4 gives 144, so ids in one deck stay below 1000.
					int id = idPrefix + (types[typeIndex] * 10 + suitsVirtual[suitIndex]);
					card.setId(id);

					cards[cardsOffset + cardIndex] = card;
					mapCards.put(card.getId(), card);
					cardIndex++;
				}
			}
			// The offset moves by size, while each deck writes suits.length * (13 - endIx) cards.
			// The two counts agree when size is a multiple of four.
			cardsOffset += size;
		} while (++deckIndex < decksSize);
	}

	@Override
	public HashMap<Integer, Card> getMapCards() {
		return mapCards;
	}

	@Override
	public void init(final GameConfig config) {
		mapCards = new HashMap<Integer, Card>(cards.length);
		for (Card card : cards) {
			mapCards.put(card.getId(), card);
		}
		if (config.getDesignDeck() != deckImageId) {
			deckImageId = config.getDesignDeck();
			refreshImagesId(deckImageId, 0);
		}
	}

	@Override
	public String createNewImageName(final String imageNameDef, final int newDeckId) {
		Log.d(TAG, "createNewImageName " + imageNameDef);
		return createCardImageName(new StringBuilder(imageNameDef), newDeckId);
	}

	public static String createBlankImageName(final String blankImgName, final int deckId) {
		return createCardImageName(new StringBuilder(blankImgName), deckId);
	}

	/**
	 * For example, deck 3 with number 2 gives "<sw>_cardback_d3n2". A deckId of 0 or less gives
	 * just "<sw>_cardback".
	 */
	public static String createBackImageName(final int deckId, final int numberId) {
		StringBuilder backImageNameBuff = new StringBuilder();
		backImageNameBuff.append(App.i().getSw()).append("_").append(BACK_ID);
		if (deckId > 0) {
			backImageNameBuff.append("_").append(DECK_ID).append(deckId);
			backImageNameBuff.append(NUMBER_ID).append(numberId);
		}
		return backImageNameBuff.toString();
	}

	/**
	 * Changes the builder passed in: it puts the prefix in front and the deck suffix at the end.
	 * For example, "c10s2" with deck 3 becomes "<sw>_c10s2_d3".
	 */
	public static String createCardImageName(StringBuilder imageNameBuff, final int deckId) {
		imageNameBuff.insert(0, "_");
		imageNameBuff.insert(0, App.i().getSw());
		if (deckId > 0) {
			imageNameBuff.append("_").append(DECK_ID).append(deckId);
		}
		return imageNameBuff.toString();
	}

	@Override
	public void refreshImagesId(final int deckImageId, final int cardbackNumberImageId) {
		this.deckImageId = deckImageId;
		this.cardbackNumberImageId = cardbackNumberImageId;
		for (Card card : cards) {
			card.setImageName(createCardImageName(new StringBuilder(card.getImageNameDefault()), deckImageId));
			card.setBackImageName(createBackImageName(deckImageId, cardbackNumberImageId));
			card.setImgFaceResId(0);
			card.setImgBackResId(0);
		}
	}

	public int getSuitSize() {
		return suitsSize;
	}


	@Override
	public Card getCard(int cardId) {
		return mapCards.get(cardId);
	}

	@Override
	public Card[] getCards() {
		return cards;
	}

	@Override
	public synchronized Card getCardAt(int index) {
		return cards[index];
	}

	@Override
	public int size() {
		return cards.length;
	}

	/**
	 * Every card gets where POOLCARD, no owner, no binding, attributes cleared, then FLAG_VIS set.
	 */
	@Override
	public void release() {
		for (int i = 0; i < cards.length; i++) {
			Card card = cards[i];
			card.setWhere(Card.POOLCARD);
			card.setWhose(0);
			card.setBindSmartId(0);
			// Attributes are cleared before FLAG_VIS is set. The reverse order would wipe the
			// flag.
			card.setAttr(0);
			card.setAttr(Card.FLAG_VIS, true);
		}
	}

	@Override
	public void copyAllInto(Smart smart) {
		for (int i = 0; i < cards.length; i++) {
			smart.addCard(cards[i]);
		}
	}

	@Override
	public void copyCardInto(Smart smart) {
		// Adds only the cards whose bound smart id equals this smart's id.
		for (Card card : cards) {
			if (card.getBindSmartId() == smart.getId()) {
				smart.addCard(card);
			}
		}
	}

	@Override
	public Card getCard(int type, int suit, int where, int whose) {
		for (int i = 0; i < cards.length; i++) {
			if (checkCard(cards[i], type, suit, where, whose)) {
				return cards[i];
			}
		}
		return null;
	}

	/**
	 * A zero argument matches anything. where is a bit mask that matches when any bit is shared,
	 * while type, suit and whose must be equal.
	 */
	public boolean checkCard(Card card, int type, int suit, int where, int whose) {
		return (type == 0 || type == card.getType())
				&& (suit == 0 || suit == card.getSuit())
				&& (where == 0 || (card.getWhere() & where) > 0)
				&& (whose == 0 || whose == card.getWhose())
				;
	}

	@Override
	@Deprecated
	public int getVolCards(int type, int suit, int where, int whose) {
		int vol = 0;
		for (int i = 0; i < cards.length; i++) {
			if (checkCard(cards[i], type, suit, where, whose)) {
				vol++;
			}
		}
		return vol;
	}

	/**
	 * Returns the first match in array order, which is the lowest type of the first matching suit.
	 * It ignores weight.
	 */
	@Override
	public Card getMin(int suit, int where, int whose) {
		for (int i = 0; i < cards.length; i++) {
			if (checkCard(cards[i], 0, suit, where, whose)) {
				return cards[i];
			}
		}
		return null;
	}

	@Override
	public Card getMax(int suit, int where, int whose) {
		// Scans from the end, so it returns the highest type of the last matching suit.
		for (int i = cards.length - 1; i >= 0; i--) {
			if (checkCard(cards[i], 0, suit, where, whose)) {
				return cards[i];
			}
		}
		return null;
	}

	@Override
	public Card getMinWeightCard(int suit, int where, int whose) {
		int weightMin = Integer.MAX_VALUE;
		Card resultCard = null;
		for (int i = cards.length - 1; i >= 0; i--) {
			Card card = cards[i];
			if (checkCard(card, 0, suit, where, whose) && card.getWeight() < weightMin) {
				resultCard = card;
				weightMin = resultCard.getWeight();
			}
		}
		return resultCard;
	}

	@Override
	public Card getMaxWeightCard(int suit, int where, int whose) {
		int weightMax = Integer.MIN_VALUE;
		Card resultCard = null;
		for (int i = cards.length - 1; i >= 0; i--) {
			Card card = cards[i];
			if (checkCard(card, 0, suit, where, whose) && card.getWeight() > weightMax) {
				resultCard = card;
				weightMax = resultCard.getWeight();
			}
		}
		return resultCard;
	}

}
