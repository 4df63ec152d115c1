package com.raltatia.datacollection.events;

import com.raltatia.datacollection.schedules.ScheduleEvents;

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
  public ScheduleEvents.ScheduleConstraints event;
  public List<ScheduleEvents.ScheduleConstraints> complement;
  
  private EventComplement() {}
  
  private EventComplement(EventComplement.Builder paramBuilder)
  {
    event = paramBuilder.event;
    complement = paramBuilder.complement;
  }
  
  public static EventComplement of(ScheduleEvents.ScheduleConstraints paramScheduleConstraints)
  {
    EventComplement.Builder localBuilder = new EventComplement.Builder();
    localBuilder.event = paramScheduleConstraints;
    // An event without a complement is rejected before any instance is built, so the list always
    // holds at least one entry.
    if (paramScheduleConstraints.complement == null) {
      throw new IllegalArgumentException("This event does not have a complement");
    }
    ScheduleEvents.ScheduleConstraints localComplement = paramScheduleConstraints.complement;
    localBuilder.complement.add(localComplement);
    return new EventComplement(localBuilder);
  }
  
  public static final class Builder
  {
    ScheduleEvents.ScheduleConstraints event;
    final List<ScheduleEvents.ScheduleConstraints> complement = new ArrayList<>();
  }
}
