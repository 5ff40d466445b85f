/*
 * Lays out card image views in a RelativeLayout as a vertical stack, with an optional blank view
 * kept as the layout's first child to stand for the empty container. Each card and its view are
 * linked both ways: the card's tag holds the ImageView and the view's tag holds the card. Adds and
 * removes go through addCardImp or removeCardImp, then relayout recomputes top margins and
 * refrechFocusable moves focus between the cards and the blank view. A pre-draw listener reruns
 * relayout when the layout height changes, and an optional global-layout listener reports to an
 * IntersectObject whether any child overlaps its view.
 */
package ru.belnotra.cardsdk.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import ru.belnotra.cardsdk.client.ui.IntersectObject;
import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.util.Utilites;

/**
 * Реализация интерфейса CardContainer на основе RelativeLayout.
 * Карты располагаются в контейнере сверху вниз с шагом stepY (stepAltY для
 * карт, лежащих лицом вверх).
 */
public class CardContainerImp implements CardContainer
{
	public static final String TAG = "CardContainerImp";
	
	/**
	 * Holds the blank view, if any, at index 0, followed by one ImageView per card in stacking
	 * order.
	 */
	private RelativeLayout layout;

	/**
	 * Последняя известная высота layout
	 */
	private int h;

	/**
	 * Отступы для вью карт
	 */
	private int paddingLeft, paddingTop, paddingRight, paddingBottom;

	/**
	 * Фон для вью карт
	 */
	private int imgBgCardResId;

	// максимальная ширина карты
	private int cardWidth;
	// высота карты
	private int cardHeight;

	/**
	 * When set, it must be the layout's first child, because getChildCount, getChildAt and
	 * removeAllViews all skip index 0.
	 */
	protected ImageView blankView;
	private String blankImageNameDefault;
	
	
	/**
	 * Screen density read in setLayout; relayout multiplies the dp steps by it to get pixels.
	 */
	protected float density;

	private OnPreDraw onPreDraw = new OnPreDraw();
	
	/**
	 * Steps in dp, from the layout tag or setStep. Only the Y steps are used by relayout: stepAltY
	 * for cards with FLAG_FACE, stepY for the rest.
	 */
	private int stepX, stepY;
	private int stepAltX, stepAltY;

	public CardContainerImp()
	{
		super();
		this.blankImageNameDefault = "notinitialized";
	}

	
	public CardContainerImp(RelativeLayout layout)
	{
		this();
		// Also registers the pre-draw listener, so the stack is laid out again once the layout
		// gets its measured height.
		setLayout(layout, true);
	}


	/**
	 * Не используется в этом классе
	 */
	protected boolean addToTop = false;


	/**
	 * @return the cardWidth
	 */
	@Override
	public int getCardWidth()
	{
		return cardWidth;
	}

	/**
	 * @param cardWidth
	 *            the cardWidth to set
	 */
	@Override
	public void setCardWidth(int cardWidth)
	{
		this.cardWidth = cardWidth;
	}

	/**
	 * @return the cardHeight
	 */
	@Override
	public int getCardHeight()
	{
		return cardHeight;
	}

	/**
	 * @param cardHeight
	 *            the cardHeight to set
	 */
	@Override
	public void setCardHeight(int cardHeight)
	{
		this.cardHeight = cardHeight;
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom)
	{
		this.paddingLeft = left;
		this.paddingTop = top;
		this.paddingRight = right;
		this.paddingBottom = bottom;
	}

	/**
	 * @return the paddingLeft
	 */
	@Override
	public int getPaddingLeft()
	{
		return paddingLeft;
	}

	
	/**
	 * @return the paddingTop
	 */
	@Override
	public int getPaddingTop()
	{
		return paddingTop;
	}

	
	/**
	 * @return the paddingRight
	 */
	@Override
	public int getPaddingRight()
	{
		return paddingRight;
	}

	/**
	 * @return the paddingBottom
	 */
	@Override
	public int getPaddingBottom()
	{
		return paddingBottom;
	}

	
	@Override
	public void setTakeCard(int takeCard)
	{
	}

	
	@Override
	public void setBlankView(ImageView view, String imageName, String imageNameDef)
	{
		blankView = view;
		setBlankImageNameDef(imageNameDef);
		setBlankDrawable(imageName);
		view.setClickable(true);
		view.setFocusable(true);
		// The click listener field is read now, so setCardClickListener must come before this call
		// for taps on the empty container to be handled.
		view.setOnClickListener(cardClickListener);
		// The blank view's padding becomes the padding of every card view created after this call.
		setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
	}
	
	
	@Override
	public void setBlankDrawable(String name)
	{
		ImageView view = blankView;
		if (view == null)
		{
			Log.e(TAG, "setBlankDrawable blankView is null");
			return;
		}
		
		Context context = view.getContext();
		Resources res = context.getResources();
		String strPkgName = context.getPackageName();
		// getIdentifier returns 0 when no drawable of that name exists; that case is logged and
		// the current image is kept.
		int imgResId = res.getIdentifier(name, "drawable", strPkgName);
		
		if (imgResId == 0)
		{
			Log.e(TAG, "setBlankDrawable. No such resource was found. Res name = " + name);
			return;
		}
		
		view.setImageResource(imgResId);
	}
	
	
	/**
	 * Возвращает вью пустого контейнера
	 * 
	 * @return
	 */
	@Override
	public ImageView getBlankView()
	{
		return blankView;
	}



	/**
	 * @return the blankImageNameDef
	 */
	@Override
	public String getBlankImageNameDef()
	{
		return blankImageNameDefault;
	}


	/**
	 * @param imageNameDef the blankImageNameDef to set
	 */
	@Override
	public void setBlankImageNameDef(String imageNameDef)
	{
		this.blankImageNameDefault = imageNameDef;
	}


	@Override
	public void setImgBgCardResId(int imgBgResId)
	{
		imgBgCardResId = imgBgResId;
	}
	
	/**
	 * Возвращает текущий layout
	 * 
	 * @return
	 */
	@Override
	public RelativeLayout getLayout()
	{
		return layout;
	}

	
	/**
	 * Устанавливает layout; шаги раскладки читаются из его тега
	 * в формате "stepX_stepAltX_stepY_stepAltY"
	 * 
	 * @param layout
	 * @param isOnPreDraw
	 */
	@Override
	public void setLayout(RelativeLayout layout, boolean isOnPreDraw)
	{
		this.layout = layout;
		
		// For a tag "2_1_20_30" this gives stepX 2, stepAltX 1, stepY 20, stepAltY 30. If the
		// split does not give exactly four parts, the steps keep their old values. A non-numeric
		// part throws NumberFormatException.
		String strStep = (String) layout.getTag();
		if ( strStep != null)
		{
			String[] arrStep = Utilites.split(strStep, "_");
			if ( arrStep != null && arrStep.length == 4)
			{
				stepX = Integer.parseInt(arrStep[0]);
				stepAltX = Integer.parseInt(arrStep[1]);
				stepY = Integer.parseInt(arrStep[2]);
				stepAltY = Integer.parseInt(arrStep[3]);
			}
		}
		
		Context context = layout.getContext();
		density = context.getResources().getDisplayMetrics().density;

		if (isOnPreDraw)
		{
			// A cached ViewTreeObserver can stop being alive, so a new one is fetched from the
			// layout when the cached one is null or dead.
			if (observer == null || !observer.isAlive())
				observer = layout.getViewTreeObserver();
			
			if (observer.isAlive())
				observer.addOnPreDrawListener(onPreDraw);
		}
	}


	/**
	 * Observer cache shared by setLayout, setIntersectObject and release.
	 */
	private ViewTreeObserver observer;
	
	
	/**
	 * Passing null unregisters the intersection check. A non-null object needs setLayout to have
	 * run first, because layout is used here.
	 */
	@Override
	public void setIntersectObject(IntersectObject intersectObject)
	{
		this.intersectObject = intersectObject;
		if (this.intersectObject != null)
		{
			if (observer == null || !observer.isAlive())
				observer = layout.getViewTreeObserver();
			
			if (observer.isAlive())
				observer.addOnGlobalLayoutListener(checkIntersect);
		}
		else if (observer != null && observer.isAlive())
			observer.removeGlobalOnLayoutListener(checkIntersect);
	}

	
	private IntersectObject intersectObject;
	private CheckIntersect checkIntersect = new CheckIntersect();

	/**
	 * On each global layout, adds this container to the intersect object's set if any visible
	 * child overlaps the intersect view on screen, and removes it otherwise.
	 */
	private final class CheckIntersect implements ViewTreeObserver.OnGlobalLayoutListener
	{
		/**
		 * Screen position of the last child at the last full check. The scan repeats only when
		 * this position changes, or after it is reset to null.
		 */
		private Point lastPoint;
		private Rect blankRect = new Rect();
		private Rect intersectRect = new Rect();
		
		@Override
		public void onGlobalLayout()
		{
			View view = intersectObject.getIntersectView();
					
			if (view == null)
				return;
			
			if (!layout.isShown())
			{
				intersectObject.removeIntersectContainers(CardContainerImp.this);
				intersectObject.initVisibleIntersectView();
				lastPoint = null; //чтобы пересечение проверилось заново, когда контейнер станет видимым
			}
			else
			{
				// If the intersect view has no visible area, nothing changes and the previous
				// result stands.
				if (!view.getGlobalVisibleRect(intersectRect))
				{
					return;
				}
				int count = layout.getChildCount();
				// layout.getChildCount counts the blank view too, so this branch is reached only
				// when the layout has no children at all.
				if (count == 0)
				{
					intersectObject.removeIntersectContainers(CardContainerImp.this);
					intersectObject.initVisibleIntersectView();
				}
				else
				{
					// The last child's screen position is used as a cheap test for whether the
					// stack moved.
					View lastView = layout.getChildAt(count - 1);
					Point point = new Point();
					if (!lastView.getGlobalVisibleRect(blankRect, point)) 
					{
						return;
					}
					//пересчитываем только если сместилась последняя вью
					if (lastPoint == null || !lastPoint.equals(point.x, point.y))
					{
						lastPoint = point;
						intersectObject.removeIntersectContainers(CardContainerImp.this);
						// Scans every child, the blank view included. The first overlap adds the
						// container and ends the scan.
						for (int i = 0; i < layout.getChildCount(); i++)
						{
							View viewChild = layout.getChildAt(i);
							Rect rect = new Rect();
							if (!viewChild.getGlobalVisibleRect(rect)) continue;
							if (Rect.intersects(rect, intersectRect))
							{
								intersectObject.addIntersectContainers(CardContainerImp.this);
								break;
							}
						}
						intersectObject.initVisibleIntersectView();
					}
				}
			}
		}
	};
	
	
	/**
	 * These listeners are set on each card view in addCardImp, so changing one affects only cards
	 * added afterwards.
	 */
	private View.OnFocusChangeListener cardFocusListener;
	private View.OnTouchListener cardTouchListener;
	private View.OnClickListener cardClickListener;

	/**
	 * @param cardFocusListener the cardFocusListener to set
	 */
	public void setCardFocusListener(View.OnFocusChangeListener cardFocusListener)
	{
		this.cardFocusListener = cardFocusListener;
	}


	/**
	 * @param cardTouchListener the cardTouchListener to set
	 */
	public void setCardTouchListener(View.OnTouchListener cardTouchListener)
	{
		this.cardTouchListener = cardTouchListener;
	}


	/**
	 * @param cardClickListener the cardClickListener to set
	 */
	public void setCardClickListener(View.OnClickListener cardClickListener)
	{
		this.cardClickListener = cardClickListener;
	}

	
	/**
	 * Добавляем карту и пересчитываем раскладку
	 * 
	 * @param card
	 */
	@Override
	public void addCard(Card card)
	{
		addCardImp(card);
		relayout();
		refrechFocusable();
	}

	
	protected void addCardImp(Card card)
	{
		Context context = layout.getContext();

		// A null tag means the card has no view yet, so one is built; otherwise the existing view
		// is reused.
		ImageView cardView = (ImageView)card.getTag(); 
		
		if (cardView == null)
		{
			cardView = new ImageView(context);
			cardView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

			if (imgBgCardResId != 0)
				cardView.setBackgroundResource(imgBgCardResId);
			
			// Links the card and its view both ways; removeCardImp clears the card side again.
			cardView.setTag(card);
			card.setTag(cardView);
			
			
			//картиночки
			int imgFaceResId = card.getImgFaceResId();
			//получаем картиночки для resource, если не была получена
			Resources res = context.getResources();
			String strPkgName = context.getPackageName();
			// Resource ids are cached on the card. The lookup tries the named image first, then
			// the default name, and stores 0 if both fail, which repeats the lookup on the next
			// build.
			if (imgFaceResId == 0)
			{
				imgFaceResId = res.getIdentifier(card.getImageName(), "drawable", strPkgName);
				if (imgFaceResId == 0)
					imgFaceResId = res.getIdentifier(card.getImageNameDefault(), "drawable", strPkgName);
				
				card.setImgFaceResId(imgFaceResId);
			}
			
			
			int imgBackResId = card.getImgBackResId();
			if (imgBackResId == 0)
			{
				imgBackResId = res.getIdentifier(card.getBackImageName(), "drawable", strPkgName);
				if (imgBackResId == 0)
					imgBackResId = res.getIdentifier(card.getBackImageNameDefault(), "drawable", strPkgName);
				
				card.setImgBackResId(imgBackResId);
			}
		}
		else 
		{
			// A reused view is detached from its old parent first, because ViewGroup.addView
			// throws for a view that already has a parent.
			ViewGroup viewParent = (ViewGroup)cardView.getParent();
			if (viewParent != null)
				viewParent.removeView(cardView);
		}
		
		// INVISIBLE rather than GONE, so a hidden card still takes up its place in the stack.
		cardView.setVisibility(card.isAttr(Card.FLAG_VIS) ? View.VISIBLE : View.INVISIBLE);

		cardView.setOnFocusChangeListener(cardFocusListener);
		cardView.setOnTouchListener(cardTouchListener);
		cardView.setOnClickListener(cardClickListener);
		
		// FLAG_REQUEST_FACE is consumed here. It sets FLAG_FACE and is cleared, so it acts only on
		// this add.
		if (card.isAttr(Card.FLAG_REQUEST_FACE))
		{
			card.setAttr(Card.FLAG_FACE, true);
			card.setAttr(Card.FLAG_REQUEST_FACE, false);
		}
		
		boolean faceAttr = card.isAttr(Card.FLAG_FACE);
		
		int imgResId = faceAttr ? card.getImgFaceResId() : card.getImgBackResId();

		// With a positive width, adjustViewBounds and maxWidth limit the view to cardWidth while
		// keeping the image's aspect ratio. Otherwise the drawable keeps its own size.
		if (cardWidth > 0)
		{
			cardView.setAdjustViewBounds(true);
			cardView.setMaxWidth(cardWidth);
		}
		else
		{
			cardView.setAdjustViewBounds(false);
		}
		
		//Ленивое присваивание картиночки
		if (cardView.getDrawable() == null || card.getImgResId() != imgResId)
		{
			cardView.setImageResource(imgResId);
			card.setImgResId(imgResId);
		}

		// Only cards with FLAG_FACE, the face image, can be focused or clicked.
		cardView.setFocusable(faceAttr);
		cardView.setFocusableInTouchMode(false);
		cardView.setClickable(faceAttr);
		
		// Appended last, so the card goes on top of the stack and gets the largest margin in
		// relayout.
		layout.addView(cardView);
	}
	

	/**
	 * ix counts cards only, skipping the blank view. An out-of-range ix gives a null view and then
	 * a NullPointerException.
	 */
	public Card getCardAt(int ix)
	{
		ImageView cardView = getChildAt(ix);
		return (Card) cardView.getTag();
	}
	
	
	/**
	 * Добавляет несколько карт, раскладка пересчитывается 1 раз
	 * 
	 * @param cards
	 */
	@Override
	public void addCards(final List<Card> cards, boolean clearTag)
	{
		for (int i = 0; i < cards.size(); i++)
		{
			Card card = cards.get(i);
			// Clearing the tag drops the card's cached view, so addCardImp builds a new one.
			if (clearTag)
				card.setTag(null);
			addCardImp(card);
		}
		relayout();
		refrechFocusable();
	}

	/**
	 * Вставляет несколько карт по индексу, раскладка пересчитывается 1 раз
	 * 
	 * @param cards
	 * @param indexCard
	 */
	@Override
	public void insertCards(final List<Card> cards, int indexCard, boolean clearTag)
	{
		int cardCount = getChildCount();
		// indexCard may equal the card count, which means append.
		if (indexCard < 0 || indexCard > cardCount)
		{
			Log.e(TAG, "insertCards index of range " + indexCard);
			return;
		}
		
		if (indexCard == cardCount)
		{
			addCards(cards, clearTag);
		}
		else
		{
			// Inserting in the middle rebuilds the whole stack. The current cards are collected in
			// order, their views removed, the new cards spliced in, and the list re-added. For
			// example, cards A, B, C with index 1 and [X] become A, X, B, C.
			for (int i = 0; i < cards.size(); i++)
			{
				Card card = cards.get(i);
				if (clearTag)
					card.setTag(null);
			}
			
			ArrayList<Card> newCardList = new ArrayList<Card>();
			
			for (int i = 0; i < cardCount; i++)
				newCardList.add(getCardAt(i));

			removeAllViews();
			
			newCardList.addAll(indexCard, cards);

			// false keeps existing tags, so the detached views of the old cards are reused instead
			// of rebuilt.
			addCards(newCardList, false);
		}
	}

	
	/**
	 * Удаляет несколько карт, раскладка пересчитывается 1 раз
	 * 
	 * @param cards
	 */
	@Override
	public void removeCards(final List<Card> cards)
	{
		for (int i = cards.size() - 1; i > -1; i--)
			removeCardImp(cards.get(i));
		relayout();
		refrechFocusable();
	}

	
	/**
	 * Удаляет карту и пересчитывает раскладку
	 * 
	 * @param card
	 *            Карта которую надо удалить
	 */
	@Override
	public void removeCard(Card card)
	{
		removeCardImp(card);
		relayout();
		refrechFocusable();
	}
	
	
	protected void removeCardImp(Card card)
	{
		// A card with no view is ignored. A view not in this layout is logged, but the removal
		// still runs and the tag is still cleared.
		ImageView cardView = (ImageView)card.getTag();
		if (cardView != null)
		{
			if (layout.indexOfChild(cardView) < 0)
			{
				Log.e(TAG, "error remove card " + card.getImageName());
			}
			layout.removeView(cardView);
			card.setTag(null);
		}
	}
	
	
	
	/**
	 * Проверяет фокусируемость: если в контейнере нет карт, то фокусируемой
	 * становится пустая вью, и наоборот.
	 */
	protected void refrechFocusable()
	{
		int countCard = getChildCount();
		ImageView blankView = getBlankView();
		if (countCard == 0)
		{
			if (blankView != null) 
			{
				blankView.setFocusable(true);
				blankView.setClickable(true);
			}
		}
		else
		{
			if (blankView != null)
			{
				blankView.setFocusable(false);
				blankView.setClickable(false);
			}
		}
	}
	
	
	/**
	 * Убираем все карты
	 */
	@Override
	public void removeAll()
	{
		// Keeps the blank view. The cards' tags still point to their removed views, so adding
		// those cards again reuses the views.
		removeAllViews();
		this.relayout();
	}


	@Override
	public void release()
	{
		// Uses the same observer refresh as setLayout; a listener that was never added is simply
		// not found.
		if (observer == null || !observer.isAlive())
			observer = layout.getViewTreeObserver();
		
		if (observer.isAlive())
		{
			observer.removeOnPreDrawListener(onPreDraw);
			observer.removeGlobalOnLayoutListener(checkIntersect);
		}
	}

	@Override
	public void invalidate()
	{
		layout.requestLayout();
	}


	/**
	 * Пересчитывает отступы карт. Если карты не помещаются по высоте,
	 * шаги пропорционально уменьшаются.
	 */
	@Override
	public void relayout()
	{
		// Each pass gives each card the running top margin, then adds the pixel step for that
		// card's face state. Example: density 2 and stepY 20 give 40 px, so five back-facing cards
		// get margins 0, 40, 80, 120, 160. With a 300 px card the stack needs 460 px; in a 400 px
		// layout both steps are scaled by 400/460 and the pass repeats until the factor reaches 1.
		int childCount = getChildCount();
		float topMargin = 0.0f;
		float factor = 1.0f;
		float stepYDP = Math.round(stepY * density);
		float stepYAltDP = Math.round(stepAltY * density);
		float heightAvailable = layout.getHeight();
		
		do 
		{
			//вычисляем layout
			for (int i = 0; i < childCount; i++)
			{
				ImageView cardView = getChildAt(i);
				ViewGroup.MarginLayoutParams layoutP = (ViewGroup.MarginLayoutParams)cardView.getLayoutParams();
				layoutP.topMargin = (int)(topMargin);
				
				Card card = (Card)cardView.getTag();
				
				if (card.isAttr(Card.FLAG_FACE))
					topMargin += stepYAltDP;
				else
					topMargin += stepYDP;	
			}
			
			//если ни одного элемента, то выходим
			if (getChildCount() <= 0)
				break;
			
			
			ImageView cardView = getChildAt(getChildCount() - 1);
			ViewGroup.MarginLayoutParams layoutP = (ViewGroup.MarginLayoutParams)cardView.getLayoutParams();

			
			// Uses the last card's drawable height plus padding as the height of every card, so
			// that view must already have an image.
			int heightCard = cardView.getDrawable().getIntrinsicHeight() + cardView.getPaddingTop() 
							+ cardView.getPaddingBottom();
			
			// topMargin here already includes the last card's step, so the minimum height is one
			// step more than the last card's margin plus its height.
			layout.setMinimumHeight((int)(heightCard + topMargin));
			
			//карта выше контейнера: все карты кладём друг на друга
			if (heightCard > heightAvailable)
			{
				// Reached when one card is taller than the layout, including an unmeasured height
				// of 0. Every card goes to margin 0 and the shrinking stops.
				for (int i = 0; i < childCount; i++)
				{
					cardView = getChildAt(i);
					layoutP = (ViewGroup.MarginLayoutParams)cardView.getLayoutParams();	
					layoutP.topMargin = 0;
				}
				return;
			}
			
			float heightNextChild = layoutP.topMargin + heightCard;
			
			if (heightNextChild > 0)
			{
				factor = heightAvailable / heightNextChild;
				
				if (factor > 0 && factor < 1)
				{
					stepYDP = stepYDP * factor;
					stepYAltDP = stepYAltDP * factor;
				}
			}
			// Margins restart from 0 for the next pass with the smaller steps.
			topMargin = 0;
		}
		while (heightAvailable > 0 && factor < 1);
	}


	@Override
	public int getChildCount()
	{
		// The blank view, when set, is taken to be child 0 and is not counted.
		return blankView == null ? layout.getChildCount() : layout.getChildCount() - 1;
	}

	@Override
	public ImageView getChildAt(int index)
	{
		return blankView == null ? (ImageView)layout.getChildAt(index) : (ImageView)layout.getChildAt(index + 1);
	}

	/**
	 * Масштабируем видимые карты
	 */
	@Override
	public void scaleCardSize(int newMaxCardWidth)
	{
		// A non-positive or unchanged width does nothing.
		if (newMaxCardWidth <= 0 || newMaxCardWidth == cardWidth)
			return;
		cardWidth = newMaxCardWidth;
		// Integer ratio of 135 to 100; for example, width 100 gives height 135, and width 50 gives
		// 67.
		cardHeight = cardWidth * 135 / 100;
		// Covers every child, the blank view included. Heights are not recomputed here.
		for (int i = 0; i < layout.getChildCount(); i++)
		{
			ImageView view = (ImageView) layout.getChildAt(i);
			view.setAdjustViewBounds(true);
			view.setMaxWidth(cardWidth);
		}
	}

	/**
	 * @return the stepY
	 */
	@Override
	public int getStepY()
	{
		return stepY;
	}

	
	/**
	 * @return the stepX
	 */
	@Override
	public int getStepX()
	{
		return stepX;
	}

	
	/**
	 * @return the stepAltY
	 */
	@Override
	public int getStepAltY()
	{
		return stepAltY;
	}

	
	/**
	 * @return the stepAltX
	 */
	@Override
	public int getStepAltX()
	{
		return stepAltX;
	}


	/**
	 * Values are in dp and take effect on the next relayout.
	 */
	@Override
	public void setStep(int stepX, int stepAltX, int stepY, int stepAltY)
	{
		this.stepX = stepX;
		this.stepAltX = stepAltX;
		
		this.stepY = stepY;
		this.stepAltY = stepAltY;
	}



	private final class OnPreDraw implements ViewTreeObserver.OnPreDrawListener
	{

		@Override
		public boolean onPreDraw()
		{
			// Returning true lets the frame draw. The relayout only adjusts margins for the
			// following layout pass.
			preDrawImp();
			return true;
		}
	}

	
	protected void preDrawImp()
	{
		int heightContainer = layout.getHeight();
		// h starts at 0, so the first pass with a measured height always runs relayout. Later
		// passes run it only after a resize.
		if (heightContainer != h)
		{
			h = heightContainer;
			relayout();
			layout.requestLayout();
		}
	}

	
	
	private void removeAllViews()
	{
		// Removes all children except the blank view at index 0.
		if (blankView == null)
			layout.removeViews(0, layout.getChildCount());
		else
			layout.removeViews(1, layout.getChildCount() - 1);
	}
}
