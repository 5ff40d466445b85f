/*
 * Keeps one score record (id, total score, score) per id for a contiguous block of ids and returns
 * them ordered by total score. init stores the id range and, only on its first call while the map
 * is still null, builds the map and fills it through reset, which makes one zeroed entry per id
 * via the overridable createRate. size and firstSmartId are transient, so after deserialization
 * the map is restored but init must run again before reset can rebuild the range. getRatesAll and
 * getRates copy entries into a fresh TreeSet ordered by createRateComparator, so changing those
 * sets leaves the map unchanged.
 */
package ru.belnotra.cardsdk.game;

import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

public class RateService implements Serializable
{
  private static final long serialVersionUID = 9136625320562061933L;
  private transient int size;
  private transient int firstSmartId;
  private HashMap<Integer, Rate> rateMap;

  public static class Rate implements Serializable
  {
    private static final long serialVersionUID = 5808776749589345096L;
    public int id, totalScore, score;

    public Rate(int id, int totalScore, int score)
    {
      super();
      this.id = id;
      this.totalScore = totalScore;
      this.score = score;
    }

    public Rate(int id)
    {
      super();
      this.id = id;
    }
  }

  public static class RateComparator implements Comparator<Rate>,
      Serializable
  {
    private static final long serialVersionUID = 3046863444086141004L;

    @Override
    public int compare(Rate rate1, Rate rate2)
    {
      // Highest total score comes first, and 0 is returned only for equal ids, so two rates with
      // the same total score both stay in a TreeSet.
      return rate1.id == rate2.id ? 0 : rate1.totalScore < rate2.totalScore ? 1
          : -1;
    }
  }

  public void init(int firstSmartId, int size)
  {
    this.size = size;
    this.firstSmartId = firstSmartId;
    if (rateMap == null)
    {
      // The null check means later init calls update the range but neither rebuild nor clear
      // existing rates.
      rateMap = new HashMap<Integer, Rate>(size);
      reset();
    }
  }

  public int getSize()
  {
    return size;
  }

  public int getFirstSmartId()
  {
    return firstSmartId;
  }

  public void reset()
  {
    rateMap.clear();
    // Example: firstSmartId 1 and size 4 put zeroed rates for ids 1, 2, 3 and 4.
    for (int id = firstSmartId, i = 0; i < size; i++, id++)
      rateMap.put(id, createRate(id));
  }

  @Deprecated
  public void putRate(int id, int totalScore, int score)
  {
    rateMap.put(id, new Rate(id, totalScore, score));
  }

  public void putRate(Rate rate)
  {
    rateMap.put(rate.id, rate);
  }

  @Deprecated
  public Rate getRate(int id)
  {
    // A missing id yields a new zeroed Rate that is not stored, so changes to it are lost unless
    // it is passed to putRate.
    Rate rate = rateMap.get(id);
    if (rate == null)
      rate = new Rate(id, 0, 0);
    return rate;
  }

  public Rate getRate(int id, Rate defRate)
  {
    // A missing id returns defRate as given; the map is not changed.
    Rate rate = rateMap.get(id);
    if (rate == null)
      rate = defRate;
    return rate;
  }

  public SortedSet<Rate> getRatesAll()
  {
    SortedSet<Rate> rates = new TreeSet<Rate>(createRateComparator());
    rates.addAll(rateMap.values());
    return rates;
  }

  public SortedSet<Rate> getRates(Collection<Integer> ids)
  {
    SortedSet<Rate> rates = new TreeSet<Rate>(createRateComparator());
    // Each id is looked up directly, with no default as in getRate, so every id passed is expected
    // to be in the map.
    for (int id : ids)
      rates.add(rateMap.get(id));
    return rates;
  }

  protected Comparator<Rate> createRateComparator()
  {
    return new RateComparator();
  }

  protected Rate createRate(int id)
  {
    return new Rate(id, 0, 0);
  }
}
