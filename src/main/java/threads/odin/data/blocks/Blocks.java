package threads.odin.data.blocks;

import blockdao.BlockDao;

import d1.c0_2;

/**
 * Database exposing one DAO accessor; Blocks_Impl supplies the implementation.
 */
public abstract class Blocks extends c0_2 {
    public abstract BlockDao blockDao();
}
