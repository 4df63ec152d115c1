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
  
  private EventComplement(EventComplement.Builder builder)
  {
    event = builder.event;
    complement = builder.complement;
  }
  
  public static EventComplement of(ScheduleConstraints event)
  {
    EventComplement.Builder builder = new EventComplement.Builder();
    builder.event = event;
    // An event without a complement is rejected before any instance is built, so the list always
    // holds at least one entry.
    if (event.complement == null) {
      throw new IllegalArgumentException("This event does not have a complement");
    }
    ScheduleConstraints complement = event.complement;
    builder.complement.add(complement);
    return new EventComplement(builder);
  }
  
  public static final class Builder
  {
    ScheduleConstraints event;
    final List<ScheduleConstraints> complement = new ArrayList<>();
  }
}
