/*
 * Abstract database session whose implementations must supply a BlockDao.
 */
package threads.odin.data.blocks;

import blockdao.BlockDao;

import database.DatabaseSession;

public abstract class Blocks extends DatabaseSession {
    public abstract BlockDao blockDao();
}
