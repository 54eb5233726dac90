package threads.odin.data.relays;

import d1.c0_2;

import relaydao.RelayDao;

/**
 * Database exposing one DAO accessor; Relays_Impl supplies the implementation.
 */
public abstract class Relays extends c0_2 {
    public abstract RelayDao relayDao();
}
