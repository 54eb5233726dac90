package threads.odin.data.conns;

import conndao.ConnDao;

import d1.c0_2;

/**
 * Database exposing one DAO accessor; Conns_Impl supplies the implementation.
 */
public abstract class Conns extends c0_2 {
    public abstract ConnDao connDao();
}
