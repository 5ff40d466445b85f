/*
 * An ordered list of Statistic entries reached by position, plus a current selection index that is
 * transient and so reads 0 after deserialization. resetAll resets every entry but keeps the list
 * itself.
 */
package ru.belnotra.cardsdk.game;

import java.io.Serializable;
import java.util.Vector;

public class StatisticList implements Serializable
{
  private static final long serialVersionUID = -2050038946567151919L;

  private Vector<Statistic> statistics;
  private transient int currentStatsId = 0;

  public StatisticList()
  {
    statistics = new Vector<Statistic>(4);
  }

  public void add(Statistic statistic)
  {
    statistics.add(statistic);
  }

  public int getCurrentStatsId()
  {
    return currentStatsId;
  }

  public void setCurrentStatsId(int currentStatsId)
  {
    this.currentStatsId = currentStatsId;
  }

  public Statistic getStatisticAt(int index)
  {
    // The index is the position in add order, not Statistic.getId; an index outside the list
    // throws ArrayIndexOutOfBoundsException.
    return statistics.elementAt(index);
  }

  public void resetAll()
  {
    for (Statistic statistic : statistics)
    {
      statistic.reset();
    }
  }
}
