/*
 * A Durak player that holds its hand and, for computer play, picks attack and defence cards by
 * weighted voting. leadAttack and leadStruggle first gather the cards on the table (the attack
 * pile plus the struggle pile) and fill shared candidate lists from the hand. A scoring expert
 * then rates each candidate and keeps the highest score, and a stop expert votes on whether to
 * play nothing instead. The candidate lists are transient fields created in init, so init must run
 * before any of these methods, and release empties them after a decision. A human player's choice
 * is held in responseCode and responceCard, and the hand is a TreeSet ordered by a comparator
 * chosen from the configuration.
 */
package ru.belnotra.thousandplus.android.game.durak;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.cardsdk.game.SortedCardsComparatorWeight;
import ru.belnotra.thousandplus.android.App;
import ru.belnotra.thousandplus.client.configuration.DurakConfig;

public class PlayerSmart extends DurakSmart {

	private static final String TAG = "PlayerSmart";

	private static final long serialVersionUID = -6510668140597293259L;
	
	/**
	 * Values for responseCode; ExpertAttackStop reads PASS from the defending player's
	 * responseCode.
	 */
	public static final int NO_RESPONSE = 0;
	
	public static final int PASS = 1;
	
	public static final int READY = 2;
	
	private int responseCode;
	
	private Card responceCard;
	
	/**
	 * These transient fields are not serialized, so after deserialization they stay null until
	 * init runs again.
	 */
	private transient Referee referee;

	private transient DurakConfig durakConfig;

	private transient DurakGameManager gameManager;
	
	private transient List<Card> homeCards;
	
	/**
	 * Scratch list that the experts refill with the cards currently known, such as trash, table
	 * and noticed cards.
	 */
	private transient List<Card> universalCollection;
	
	/**
	 * Main candidate list: both ExpertAttack and ExpertStruggle vote only over this list.
	 */
	private transient List<Card> responseIncludeTrumpCards;
	
	/**
	 * Filled only by fillAvailableOnlyTrampToResistCards with trumps that beat the attack card.
	 */
	private transient List<Card> responseOnlyTrumpCards;
	
	private transient List<Card> responseCards;

	public PlayerSmart() {
		super();
	}
	
	@Override
	public void init(int id, GameManager gameManager) {
		super.init(id, gameManager);

		// durakConfig is assigned before the hand is replaced, because createCardComparator reads
		// it when the player is under manual control.
		durakConfig = (DurakConfig) gameManager.getGameConfig();

		// A new sorted set is created only when the hand is not already a TreeSet, so that
		// iteration follows the comparator.
		if (!(getCards() instanceof TreeSet)) {
			setCards(new TreeSet<Card>(createCardComparator()));
		}
		
		this.gameManager = (DurakGameManager) gameManager;
		
		// The referee supplies the trump suit and the player ids used by every decision method.
		referee = ((DurakGameManager) gameManager).getReferee();

		universalCollection = new ArrayList<Card>();
		
		responseIncludeTrumpCards = new ArrayList<Card>();
		responseOnlyTrumpCards = new ArrayList<Card>();
		responseCards = new ArrayList<Card>();
		
		homeCards = new ArrayList<Card>(); 

	}
	
	/**
	 * Copies the current hand into a TreeSet built with a fresh comparator, so that a changed sort
	 * order or a now-known trump takes effect.
	 */
	public void renewCardsCollection() {
		Log.d(TAG, "renewCardsCollection()");
		Collection<Card> oldCards = getCards();
		Collection<Card> newCards = new TreeSet<Card>(createCardComparator());
		newCards.addAll(oldCards);
		setCards(newCards);
	}

	@Override
	public void addCard(Card card) {
		super.addCard(card);
		// Marks the card as lying in the hand once the base class has added it.
		card.setWhere(Card.HANDCARD);
	}

	@Override
	public List<Card> getSubCards(Card card) {
		// The inherited list is cleared and reused, so each call returns the same instance holding
		// only the given card.
		cardsAvailableForExp.clear();
		cardsAvailableForExp.add(card);
		return cardsAvailableForExp;
	}

	@Override
	public List<Card> getCardsAvailableForImp(Card src, Card target) {
		return null;
	}



	/**
	 * @return the responseCode
	 */
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * @param humanResponse the responseCode to set
	 */
	public void setResponseCode(int humanResponse) {
		this.responseCode = humanResponse;
	}

	/**
	 * @return the responceCard
	 */
	public Card getResponceCard() {
		return responceCard;
	}

	/**
	 * @param responceCard the responceCard to set
	 */
	public void setResponceCard(Card responceCard) {
		this.responceCard = responceCard;
	}

	/**
	 * define card for lead attack
	 * @return null for pass
	 */
	public Card leadAttack() {
		Card cardRespone = null;
		DurakStatus drakStatus = referee.getStatus();
		Collection<Card> attackHomeCards = getAttackHomeSmart().getCards();
		Collection<Card> struggleHomeCards = getStruggleHomeSmart().getCards();
		// An attack card must match the rank of a card already on the table, so both piles are
		// merged into homeCards before the candidates are filtered.
		homeCards.clear();
		homeCards.addAll(attackHomeCards);
		homeCards.addAll(struggleHomeCards);
		boolean attackStop = false;
		
		fillAvailableToAttackCards(responseIncludeTrumpCards,
				homeCards, true, drakStatus.getSuitTrump());
		fillAvailableToAttackCards(responseCards,
				homeCards, false, 0);
		
		// ExpertAttack scores responseIncludeTrumpCards and leaves null when that list is empty.
		ExpertAttack expertAttack = new ExpertAttack();
		expertAttack.run();
		cardRespone = (Card) expertAttack.responce;
		
			if (cardRespone != null) {
				// The stop expert returns Boolean true when the player should hold back instead of
				// adding this card.
				ExpertAttackStop expertAttackStop = new ExpertAttackStop();
				expertAttackStop.attackCard = cardRespone;
				expertAttackStop.run();
				if (expertAttackStop.responce != null) {
					attackStop = (Boolean) expertAttackStop.responce;
				}
			}
			
			// A stop vote only counts when the table already has cards, so an opening lead is
			// never withdrawn.
			if (homeCards.size() > 0 && attackStop) {
				cardRespone = null;
			}
			
			// Clears every shared list so that the next decision starts from empty collections.
			release();
		
		return cardRespone;
	}

	/**
	 * define card for connect struggle
	 * @return null for pass
	 */
	public Card leadStruggle() {
		Card cardRespone = null;
		DurakStatus drakStatus = referee.getStatus();
		// The most recently played attack card is the one this player has to beat.
		Card attackCard = getAttackHomeSmart().getLastCard();
		Collection<Card> attackHomeCards = getAttackHomeSmart().getCards();
		Collection<Card> struggleHomeCards = getStruggleHomeSmart().getCards();
		boolean struggleStop = false;
		
		// Candidates are same-suit cards of higher weight plus, when the attack card is not a
		// trump, every trump in the hand.
		fillAvailableToResistCards(responseIncludeTrumpCards, attackCard, true, drakStatus.getSuitTrump());
		fillAvailableToResistCards(responseCards, attackCard, false, 0);
		fillAvailableOnlyTrampToResistCards(responseOnlyTrumpCards, attackCard, drakStatus.getSuitTrump());
		
		homeCards.clear();
		homeCards.addAll(attackHomeCards);
		homeCards.addAll(struggleHomeCards);
		
		// With no card able to beat the attack, null is returned at once; each fill method clears
		// its container before the next use.
		if (responseIncludeTrumpCards.size() == 0) {
			cardRespone = null;
		} else {
		
			ExpertStruggle leadExpert = new ExpertStruggle();
			leadExpert.run();
			
			cardRespone = (Card) leadExpert.responce;
			
			if (cardRespone != null) {
				ExpertStruggleStop expertStruggleStop = new ExpertStruggleStop();
				expertStruggleStop.struggleCard = cardRespone;
				expertStruggleStop.run();
				if (expertStruggleStop.responce != null) {
					struggleStop = (Boolean) expertStruggleStop.responce;
				}
			}
			
			// A stop vote turns a chosen defence into null, the same result as having no beating
			// card.
			if (struggleStop) {
				cardRespone = null;
			}
			
			release();
		}
		
		return cardRespone;
	}

	/**
	 * is collection of card, available to attack enemy's player
	 * @return
	 */
	public boolean isAvailableToAttackCards() {
		boolean result = true;
		Collection<Card> attackHomeCards = getAttackHomeSmart().getCards();
		// An empty attack pile with cards in hand means an opening lead is possible. An empty hand
		// falls through to the else branch, where the candidate list stays empty and the result is
		// false.
		if (attackHomeCards.size() == 0 && getCardsSize() > 0) {
			result = true;
		} else {
			Collection<Card> struggleHomeCards = getStruggleHomeSmart().getCards();
			homeCards.clear();
			homeCards.addAll(attackHomeCards);
			homeCards.addAll(struggleHomeCards);
			DurakStatus drakStatus = referee.getStatus();
			
			fillAvailableToAttackCards(responseIncludeTrumpCards,
					homeCards, true, drakStatus.getSuitTrump());
			// When the table is not empty, attacking is possible only if some card in the hand
			// matches a rank on the table.
			result = (responseIncludeTrumpCards.size() > 0);
			release();
		}
		
		return result;
	}

	@Override
	protected Comparator<Card> createCardComparator() {
		Comparator<Card> comparator = null;

		// Computer players always sort by weight; a manual player uses the configured order 0 to
		// 3, and any other value also falls back to weight.
		if (!isManualControl()) {
			comparator = new SortedCardsComparatorWeight();
		} else {
			switch (durakConfig.getOrderSortedCards()) {
			case 0:
				comparator = new SortedCardsComparatorWeight();
				break;
			case 1:
				comparator = new OrderSortedCardsComparator1();
				break;
			case 2:
				comparator = new OrderSortedCardsComparator2();
				break;
			case 3:
				comparator = new OrderSortedCardsComparater3();
				break;
			default:
				comparator = new SortedCardsComparatorWeight();
				break;
			}
		}

		return comparator;
	}
	
	/**
	 * Orders cards by rank first and then by converted suit. For example, type 10 with suit 2
	 * gives 1002 and type 9 with suit 4 gives 904, so the 9 sorts first.
	 */
	private class OrderSortedCardsComparator1 extends SortedCardsComparatorWeight {
		private static final long serialVersionUID = -893551838491239791L;

		@Override
		public int compare(Card lhs, Card rhs) {
			int t1 = lhs.getType();
			int s1 = getConverSuit(lhs.getSuit());

			int t2 = rhs.getType();
			int s2 = getConverSuit(rhs.getSuit());

			int card1 = t1 * 100 + s1;
			int card2 = t2 * 100 + s2;

			return (card1 < card2) ? -1 : ((card1 > card2) ? 1 : 0);
		}
	}

	private class OrderSortedCardsComparator2 extends SortedCardsComparatorWeight {
		private static final long serialVersionUID = 3428835565350638656L;
		
		private int suitTrump;

		@SuppressWarnings("unused")
		public OrderSortedCardsComparator2() {
			Log.d(TAG, "constr suitTrump1 = " + suitTrump);
			// The trump is read once, when the comparator is built. In init the comparator is
			// created before referee is assigned, so a first init leaves suitTrump at 0 and the
			// base suit order applies until renewCardsCollection builds a new comparator.
			if (referee != null && referee.getStatus() != null) {
				suitTrump = referee.getStatus().suitTrump;
				Log.d(TAG, "constr suitTrump2 = " + suitTrump);
			}
		}
		
		@Override
		public int getConverSuit(int suit) {
			int result;
			if (suitTrump != 0 && referee != null && referee.getStatus() != null) {
				Log.d(TAG, "constr suitTrump3 = " + suitTrump);
				// Rotates the suit order so the trump comes first. If the trump converts to 3 the
				// shift is 2: a suit converting to 3 becomes 1, and one converting to 1 gives -1,
				// which the +4 wraps to 3.
				int suitTrumpPosition = super.getConverSuit(suitTrump) - 1;
				result = super.getConverSuit(suit) - suitTrumpPosition;
				if (result < 1) {
					result = result + 4;
				}
				if (App.i().DEBUG) Log.d(TAG, "getConverSuit=" + result);
			} else {
				if (App.i().DEBUG) Log.d(TAG, "getConverSuit referee == null");
				result = super.getConverSuit(suit);
			}
			return result;
		}
	}
	
	private class OrderSortedCardsComparater3 extends OrderSortedCardsComparator2 {
		private static final long serialVersionUID = -6817665126079242976L;

		@Override
		public int getConverSuit(int suit) {
			// Mirrors the rotated order, so the trump at position 1 becomes 4 and sorts last; suit
			// 0 is passed through unchanged.
			return (suit != 0) ? 5 - super.getConverSuit(suit) : suit;
		}
	}
	
	/**
	 * Called after each decision so the lists shared by the experts hold nothing from an earlier
	 * call.
	 */
	private void release() {
		universalCollection.clear();
		responseIncludeTrumpCards.clear();
		responseCards.clear();
		responseOnlyTrumpCards.clear();
		homeCards.clear();
	}
	
	private void fillAvailableToResistCards(Collection<Card> containerForAvailableCards, Card attackCard,
			boolean includeTrump, int suitTrump) {
		
		containerForAvailableCards.clear();		
		
		for (Card cardTarget : getCards()) {
			// Only a card of the same suit with strictly greater weight beats the attack card.
			if (cardTarget.getSuit() == attackCard.getSuit() && cardTarget.getWeight() > attackCard.getWeight()) {
				containerForAvailableCards.add(cardTarget);
			}
		}

		// Trumps are added only when the attack card is not a trump. They cannot duplicate the
		// first loop's cards, which share the attack card's non-trump suit.
		if (includeTrump && attackCard.getSuit() != suitTrump) {
			for (Card cardTarget : getCards()) {
				if (cardTarget.getSuit() == suitTrump) {
					containerForAvailableCards.add(cardTarget);
				}
			}
		}
	}

	/**
	 * 
	 * @param containerForAvailableCards
	 * @param homeCards
	 * @param includeTrump
	 * @param suitTrump
	 */
	private void fillAvailableToAttackCards(Collection<Card> containerForAvailableCards,
			Collection<Card> homeCards,
			boolean includeTrump, int suitTrump) {
		// With an empty table the whole hand qualifies, or only non-trumps when includeTrump is
		// false. Otherwise a card qualifies when its type is on the table: with a 7 and a 9 on the
		// table, every 7 and 9 in the hand does.
		containerForAvailableCards.clear();
		if (homeCards.size() == 0) {
			if (includeTrump) {
				containerForAvailableCards.addAll(getCards());
			} else {
				for (Card cardTarget : getCards()) {
					if (cardTarget.getSuit() != suitTrump) {
						containerForAvailableCards.add(cardTarget);
					}
				}
			}
		} else {
			for (Card cardTarget : getCards()) {
				
				if (!includeTrump) {
					if (cardTarget.getSuit() == suitTrump) {
						continue;
					}
				}
				
				int calculateCardTypeSize = Util.calculateCardTypeSize(homeCards, cardTarget.getType());
				if (calculateCardTypeSize > 0) {
					containerForAvailableCards.add(cardTarget);
				}
			}
		}
	}

	/**
	 * 
	 * @param containerForAvailableCards
	 * @param attackCard
	 * @param suitTrump
	 */
	private void fillAvailableOnlyTrampToResistCards(Collection<Card> containerForAvailableCards, Card attackCard, int suitTrump) {
		containerForAvailableCards.clear();
		// When the attack card is itself a trump, only trumps of higher weight qualify; otherwise
		// every trump does.
		for (Card cardTarget : getCards()) {
			if (cardTarget.getSuit() == suitTrump) {
				if (suitTrump == attackCard.getSuit()) {
					if (cardTarget.getWeight() > attackCard.getWeight()) {
						containerForAvailableCards.add(cardTarget);	
					}
				} else {
					containerForAvailableCards.add(cardTarget);	
				}
			}
		}
	}

	/**
	 * Reuses the vote map and calculate from ExpertStruggle but scores cards for attacking rather
	 * than for defending.
	 */
	private class ExpertAttack extends ExpertStruggle {
		
		@Override
		public void run() {
			
			if (responseIncludeTrumpCards.size() == 0) {
				responce = null;
			} else {				
				votes.clear();
				
				// The number of players still in the game decides whether the rank-scarcity vote
				// applies.
				int calculateCurrentPlayerSize = Util.calculateCurrentPlayerSize(gameManager.getSmartsMap());
				Collection<Card> trashCards = gameManager.getTrashSmart().getCards();
				Collection<Card> deckCards = gameManager.getDeckSmart().getCards();
				
				DurakStatus drakStatus = referee.getStatus();
				
				Card cardMin = Util.getCardMin(responseIncludeTrumpCards, true, drakStatus.getSuitTrump());
				
				for (Card card : responseIncludeTrumpCards) {
					int vote = 0;
					
					// Non-trumps get two points, so trumps are kept back for defence.
					if (card.getSuit() != drakStatus.getSuitTrump()) {
						vote += 2;		
					}
					
					
					
					// The count includes the card itself: a pair in the hand adds 1 and three or
					// more of a kind add 2.
					int calculateCardTypeSize = Util.calculateCardTypeSize(getCards(), card.getType());
					if (calculateCardTypeSize > 1) {
						vote += 1;
						
						if (calculateCardTypeSize > 2) {
							vote += 1;
						}
					}
					
					if (calculateCurrentPlayerSize > 2) {
						int trashTypeSize = Util.calculateCardTypeSize(trashCards, card.getType());
						// With more than two players, a rank with fewer than four copies seen
						// across the hand and the trash gets a point.
						if (calculateCardTypeSize + trashTypeSize < 4) {
							vote += 1;
						}
					}
					
					if (card.equals(cardMin)) {
						vote += 1;
					}
					
					if (card.getSuit() != drakStatus.getSuitTrump()) {
						// Non-trumps within two ranks of the lowest candidate get a point, for
						// example a type 8 when the lowest candidate is type 7.
						if (card.getType() < cardMin.getType() + 2) {
							vote += 1;
						}
					}
					
					int calculateCardSuitSize = Util.calculateCardSuitSize(getCards(), card.getSuit());
					if (calculateCardSuitSize > 1) {
						vote += 1;
					}
					
					
					
					// vote when all lower cards are already in the trash
					calculateCardTypeSize = (card.getType() - 6) * 4;
					if (calculateCardTypeSize > 0) {
						int lowerTrashSize = 0;
						for (Card trashCard : trashCards) {
							if (trashCard.getType() < card.getType()) {
								lowerTrashSize++;
							}
						}
						if (calculateCardTypeSize == lowerTrashSize) {
							vote += 1;
						}
					} else {
						vote += 1;
					}
					
					if (card.getType() < 11) {
						vote += 1;
					}
					
					//Если последний возраст и есть гарантированная самая больша карта козырей у тебя
					// плюс очков
					if (calculateCurrentPlayerSize == 2 && deckCards.size() == 0 && getCardsSize() == 2
							&& card.getSuit() == drakStatus.getSuitTrump()) {
						universalCollection.clear();
						universalCollection.addAll(trashCards);
						universalCollection.addAll(homeCards);
						boolean cardLargestTrump = Util.isCardLargestTrump(universalCollection, card, drakStatus.getSuitTrump());
						if (cardLargestTrump) {
							vote += 5;
						}
					}
					
					// Votes are keyed by the card itself, and calculate then keeps the card with
					// the highest total.
					putVote(card, vote);
				}
				
				calculate();
			}
		}
	}
	
	
	
	
	
	/**
	 * Decides whether to stop attacking: votes go to the key true (stop) or false (continue), and
	 * a tie goes to whichever key the map iterates first.
	 */
	private class ExpertAttackStop extends ExpertStruggle {

		Card attackCard;

		@Override
		public void run() {

			int conCount = 0;
			int proCount = 0;
						
			DurakStatus drakStatus = referee.getStatus();
			
			Collection<Card> cards4Feed = gameManager.getDeckSmart().getCards();
			
			Collection<Card> trashCards = gameManager.getTrashSmart().getCards();
			
			Collection<Card> struggleCards = getStruggleHomeSmart().getCards();
			
			PlayerSmart struggleSmart = (PlayerSmart) gameManager.getSmartsMap().get(
					drakStatus.playerIdStruggle);
			
			// Finds the first and second attackers after the defender; being the second attacker
			// counts toward stopping.
			int firstAttackSmartId = Util.getNextAttackSmartId(drakStatus.playerIdStruggle, 0,
					durakConfig.getPlayersSize(), gameManager.getSmartsMap(), true);
			int secondAttackSmartId = Util.getNextAttackSmartId(firstAttackSmartId, 0, durakConfig.getPlayersSize(), gameManager.getSmartsMap(), true);
			
			if (secondAttackSmartId == getId()) {
				proCount += 1;
			}
						
			// In a two-player game with more than 12 cards in the deck, a high or trump card adds
			// one stop vote. Because of the else-if, a trump in that case is counted only once.
			if (durakConfig.getPlayersSize() == 2 && cards4Feed.size() > 12 && (attackCard.getType() > 10
					|| attackCard.getSuit() == drakStatus.suitTrump)) {
				proCount += 1;
			} else if (attackCard.getSuit() == drakStatus.suitTrump) {
				proCount += 1;
			}

			// More than two trumps in the struggle pile adds a stop vote.
			int calculateCardSuitSize = Util.calculateCardSuitSize(struggleCards, drakStatus.suitTrump);
			if (calculateCardSuitSize > 2) {
				proCount += 1;
			}

			// Once the defender has passed, adding a high card or a trump scores further stop
			// votes.
			if (struggleSmart.getResponseCode() == PlayerSmart.PASS) {
				if (attackCard.getType() > 12) {
					proCount += 1;
				}
				if (attackCard.getSuit() == drakStatus.suitTrump) {
					proCount += 1;
				}
			}

			// A non-trump attack card counts against stopping when all cards below it are in the
			// trash or when it is of the lowest types.
			if (attackCard.getSuit() != drakStatus.suitTrump) {
				int callculate = (attackCard.getType() - 6) * 4;
				if (callculate > 0) {				
					int calculateMoreHome = 0;
					for (Card card : trashCards) {
						if (card.getType() < attackCard.getType()) {
							++calculateMoreHome;
						}
					}
					if (callculate == calculateMoreHome) {
						conCount += 1;
					}		
				} else {
					conCount += 1;
				}
				
			}
			
			// few own trumps and a non-trump attack card
			int trumpCount = Util.calculateCardSuitSize(getCards(), drakStatus.suitTrump);
			if (trumpCount < 3 && attackCard.getSuit() != drakStatus.suitTrump) {
				conCount += 1;
			}

			// Continuing is stored under false and stopping under true, matching how leadAttack
			// reads the Boolean.
			putVote(false, conCount);
			putVote(true, proCount);

			calculate();
		}
	}
	
	
	/**
	 * Decides whether the defender should stop beating; every stop condition requires more than 6
	 * cards in the deck.
	 */
	private class ExpertStruggleStop extends ExpertStruggle {

		Card struggleCard;
		
		@Override
		public void run() {

			if (App.i().DEBUG) Log.d(TAG, "ExpertStruggleStop run playerId=" + getId());
			
			int conCount = 0;
			int proCount = 0;
			
			DurakStatus drakStatus = referee.getStatus();
			
			Collection<Card> cards4Feed = gameManager.getDeckSmart().getCards();
			
			Collection<Card> attackCards = getAttackHomeSmart().getCards();
			Collection<Card> struggleCards = getStruggleHomeSmart().getCards();
			
			int calculateCardSuitSize = Util.calculateCardSuitSize(attackCards, drakStatus.suitTrump);
			if (durakConfig.getPlayersSize() == 2 && calculateCardSuitSize > 0 && cards4Feed.size() > 6) {
				proCount += 1;
			}

			if (Util.calculateCardSuitSize(struggleCards, drakStatus.suitTrump) > 1
					&& cards4Feed.size() > 6 && struggleCards.size() < 4) {
				proCount += 1;
			}
			
			if (durakConfig.getPlayersSize() == 2 && struggleCard.getSuit() == drakStatus.suitTrump
					&& struggleCard.getType() > 11 && cards4Feed.size() > 6) {
				proCount += 1;
			}
			
			if (durakConfig.getPlayersSize() == 2 && struggleCard.getSuit() == drakStatus.suitTrump
					&& cards4Feed.size() > 6 && struggleCards.size() < 4) {
				proCount += 1;
			}
			
			// A tie gives one extra vote against stopping, so stopping needs strictly more pro
			// votes and zero pro votes always means continue.
			if (conCount == proCount) {
				conCount += 1;
			}

			putVote(false, conCount);
			putVote(true, proCount);

			calculate();
		}
	}
	
	
	/**
	 * Base expert holding a vote map; calculate picks the highest-voted key as the response.
	 */
	private class ExpertStruggle implements Runnable {
		
		/**
		 * Left null when no vote is recorded, and callers treat null as a pass.
		 */
		Object responce;
		
		HashMap<Object, Integer> votes = new HashMap<Object, Integer>();

		public void putVote(Object object, int vote) {
			votes.put(object, vote);
			if (App.i().DEBUG) Log.d(TAG, "Object =" + object + "votes=" + votes.get(object));
		}

		public void calculate() {
			// Starting below zero lets an option with zero votes still win; with equal totals the
			// first key met in HashMap order is kept.
			int voiceMaximun = -1;
			int voice;
			for (Object object : votes.keySet()) {
				if ((voice = votes.get(object)) > voiceMaximun) {
					responce = object;
					voiceMaximun = voice;
				}
			}
		}

		@Override
		public void run() {
			
			// A single candidate is returned without voting.
			if (responseIncludeTrumpCards.size() == 1) {
				responce = responseIncludeTrumpCards.get(0);
			} else {
				votes.clear();

				Card attackCard = getAttackHomeSmart().getLastCard(); 
				Collection<Card> trashCards = gameManager.getTrashSmart().getCards();
				Collection<Card> struggleCards = getStruggleHomeSmart().getCards();
				
				DurakStatus drakStatus = referee.getStatus();
				
				Card cardMin = Util.getCardMin(responseIncludeTrumpCards, true, drakStatus.getSuitTrump());
				
				for (Card card : responseIncludeTrumpCards) {
					int vote = 0;
					
					if (App.i().DEBUG) Log.d(TAG, "StruggleExpert card=" + card.getImageName());
									
					if (card.getSuit() != drakStatus.getSuitTrump()) {
						++vote;
						if (App.i().DEBUG) Log.d(TAG, "StruggleExpert 1 vote");
					}
					
					// A candidate whose type already lies on the table gets a point.
					int calculateCardTypeSize = Util.calculateCardTypeSize(homeCards, card.getType());
					if (calculateCardTypeSize > 0) {
						++vote;
						if (App.i().DEBUG) Log.d(TAG, "StruggleExpert 2 vote");
					}
					
					// known cards: trash, table and marked cards of the other players
					universalCollection.clear();
					universalCollection.addAll(trashCards);
					universalCollection.addAll(homeCards);
					
					for (Smart smart : gameManager.getSmartsMap().values()) {
						// Only other players' cards flagged as noticed are added to the known
						// cards.
						if (smart.getName() == GameManager.SMART_NAME_PLAYER && smart.getId() != getId()) {
							for (Card markedCard : smart.getCards()) {
								if (markedCard.isAttr(Card.FLAG_NOTICED)) {
									universalCollection.add(markedCard);
								}
							}
						}
					}
					
					// A type with more than two known copies gets a point.
					calculateCardTypeSize = Util.calculateCardTypeSize(universalCollection, card.getType());
					if (calculateCardTypeSize > 2) {
						++vote;
					}

					// The card exactly one type above the attack card in its suit gets a point.
					if (card.getSuit() == attackCard.getSuit() && card.getType() == (attackCard.getType() + 1)) {
						++vote;
					}
					
					if (card.equals(cardMin)) {
						++vote;
					}
					
					calculateCardTypeSize = Util.calculateCardTypeSize(getCards(), card.getType()); 
					// A single card of its type scores when the struggle pile holds five cards,
					// and a repeated type scores when it holds fewer.
					if (calculateCardTypeSize == 1 && struggleCards.size() == 5) {
						++vote;
					} else if (calculateCardTypeSize > 1 && struggleCards.size() < 5) {
						++vote;
					}
					
					if (attackCard.getSuit() == card.getSuit()) {
						++vote;
					}
					
					// This condition depends only on the attack card, so it adds the same point to
					// every candidate and does not change their order.
					if (attackCard.getSuit() != drakStatus.getSuitTrump() && attackCard.getType() != 14)
					{
						++vote;
					}
					
					putVote(card, vote);
				}
				
				calculate();
			}
		}
	}
}
