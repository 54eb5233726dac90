/*
 * Abstract database session whose implementations must supply a ConnDao.
 */
package threads.odin.data.conns;

import conndao.ConnDao;

import database.DatabaseSession;

public abstract class Conns extends DatabaseSession {
    public abstract ConnDao connDao();
}
