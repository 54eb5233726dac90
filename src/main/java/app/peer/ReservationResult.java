package app.peer;

/** A relay reservation held on a connection (its "RESERVATION" attribute). */
public final class ReservationResult {
}
