package com.raltatia.datacollection.events;

import com.raltatia.datacollection.schedules.ScheduleConstraints;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Pairs a schedule event with the events that complement it; instances come only from of(), since
 * both constructors are private.
 */
public final class EventComplement
  implements Serializable
{
  public ScheduleConstraints event;
  public List<ScheduleConstraints> complement;
  
  private EventComplement() {}
  
  private EventComplement(EventComplement.Builder paramBuilder)
  {
    event = paramBuilder.event;
    complement = paramBuilder.complement;
  }
  
  public static EventComplement of(ScheduleConstraints paramScheduleConstraints)
  {
    EventComplement.Builder localBuilder = new EventComplement.Builder();
    localBuilder.event = paramScheduleConstraints;
    // An event without a complement is rejected before any instance is built, so the list always
    // holds at least one entry.
    if (paramScheduleConstraints.complement == null) {
      throw new IllegalArgumentException("This event does not have a complement");
    }
    ScheduleConstraints localComplement = paramScheduleConstraints.complement;
    localBuilder.complement.add(localComplement);
    return new EventComplement(localBuilder);
  }
  
  public static final class Builder
  {
    ScheduleConstraints event;
    final List<ScheduleConstraints> complement = new ArrayList<>();
  }
}
