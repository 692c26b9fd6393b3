/*
 * Finds a route between two tiles on a grid that loadMap builds from three-byte tile records.
 * findPath resets the scratch grids and seeds the start's neighbours. It then calls expandFrom on
 * the open tile with the lowest cost plus Manhattan distance until the goal is chosen or nothing
 * is open; each opened tile records in direction the side it was reached from. traceStep follows
 * those codes back from the goal, filling path goal first. All scratch grids are shared instance
 * state, so findPath is synchronized, and loadMap must run before it.
 */
package unnamed;

import java.util.Vector;

/**
 * A* tile-based pathfinder for walkable maps.
 */
public final class PathFinder {
    /**
     * Copies of the current findPath arguments, read while tracing back.
     */
    private byte startX = 0;
    private byte startY = 0;
    private byte goalX = 0;
    private byte goalY = 0;

    // Walkability grid (0 = walkable, 1 = blocked)
    private byte[][] walkable = null;

    /**
     * Number of tiles with state 1; the search loop stops when it reaches 0.
     */
    private int openCount = 0;
    private int visitedCount = 0;

    // Visited flags
    private boolean[][] visited;

    // Tile status: 0 = closed, 1 = open
    private byte[][] state;

    // g(x) — cost so far
    private short[][] cost;

    // h(x) — heuristic
    private short[][] heuristic;

    // Parent direction for path reconstruction
    private byte[][] direction;

    /**
     * Never changed within this class, so only the four straight neighbours are ever opened.
     */
    private boolean diagonalsDisabled = true;

    /**
     * Holds the last traced route as byte pairs, goal first and start last.
     */
    public Vector path = new Vector();

    /**
     * Each tile takes three bytes and only the third is read: 1 marks the tile blocked, anything
     * else walkable. Tile idx lands at row idx/width, column idx%width; for example, width 4 and
     * idx 5 reads byte 17 into row 1, column 1.
     */
    public final void loadMap(byte[] tileData, int width, int height) {
		walkable = new byte[height][width];
		for (int idx = 0; idx < tileData.length / 3; idx++) {
			walkable[idx / width][idx % width] = (byte)(tileData[idx * 3 + 2] == 1 ? 1 : 0);
		}
		// The scratch grids are dropped so that the next findPath allocates them at the new
		// dimensions.
		path = new Vector();
		visited = null;
		state = null;
		cost = null;
		heuristic = null;
		direction = null;
	}

    private void markVisited(int x, int y) {
		visited[y][x] = true;
		visitedCount++;
	}

    private void markOpen(int x, int y) {
		state[y][x] = 1;
		openCount++;
	}

    private void markClosed(int x, int y) {
		// Only an open tile lowers the count: the start is closed before it is expanded.
		if (state[y][x] == 1) {
			openCount--;
		}
		state[y][x] = 0;
	}

    /**
     * Treats off-map, already visited and blocked tiles alike, so the search never leaves the grid
     * or reopens a closed tile.
     */
    private boolean isBlocked(int x, int y) {
        if (x < 0 || x >= walkable[0].length || y < 0 || y >= walkable.length) {
            return true;
        }
        if (visited[y][x]) {
            return true;
        }
        if (walkable[y][x] == 1) {
            return true;
        }
		return false;
	}

    /**
     * Codes give the side the tile was entered from: 1 above, 2 below, 3 left, 4 right, and 5 to 8
     * up-left, up-right, down-left and down-right. traceStep reverses them.
     */
    private void setDirection(int x, int y, int dir) {
        direction[y][x] = (byte) dir;
    }

    /**
     * The new cost is the parent's cost, found through the direction code, plus the tile's
     * walkable value. isBlocked keeps tiles marked 1 out, so that value is 0 for every tile
     * reached here. The heuristic is rewritten with the same Manhattan distance findPath already
     * filled in.
     */
    private void relaxNode(int x, int y, int goalX, int goalY) {
        int blockedCost = (walkable[y][x] == 1) ? 1 : 0;
        int newCost;

        switch (direction[y][x]) {
            case 1: newCost = cost[y - 1][x] + blockedCost; break;
            case 2: newCost = cost[y + 1][x] + blockedCost; break;
            case 3: newCost = cost[y][x - 1] + blockedCost; break;
            case 4: newCost = cost[y][x + 1] + blockedCost; break;
            case 5:
                newCost = diagonalsDisabled ? blockedCost : cost[y - 1][x - 1] + blockedCost;
                break;
            case 6: newCost = cost[y - 1][x + 1] + blockedCost; break;
            case 7: newCost = cost[y + 1][x - 1] + blockedCost; break;
            case 8: newCost = cost[y + 1][x + 1] + blockedCost; break;
            default: newCost = walkable[y][x]; break;
        }
        cost[y][x] = (short) newCost;

        // Manhattan distance heuristic
        heuristic[y][x] = (short) (Math.abs(x - goalX) + Math.abs(y - goalY));
    }

    /**
     * A* search from (startX, startY) to (goalX, goalY).
     * Returns path as array of {x, y} byte pairs from goal back to start,
     * or null if no path exists.
     */
    public final synchronized byte[][] findPath(byte startX, byte startY, byte goalX, byte goalY) {
		this.startX = startX;
		this.startY = startY;
		this.goalX = goalX;
		this.goalY = goalY;

		// Clear state
		System.gc();
		visitedCount = 0;
		openCount = 0;

		// Grids are allocated once per map and then reused; the loop below clears state, direction
		// and visited row by row from blank rows instead of reallocating them.
		if (visited == null) {
			visited = new boolean[walkable.length][walkable[0].length];
		}
		if (state == null) {
			state = new byte[walkable.length][walkable[0].length];
		}
		if (cost == null) {
			cost = new short[walkable.length][walkable[0].length];
		}
		if (heuristic == null) {
			heuristic = new short[walkable.length][walkable[0].length];
		}
		if (direction == null) {
			direction = new byte[walkable.length][walkable[0].length];
		}

		// Reset arrays
		byte[] zeroRow = new byte[walkable[0].length];
		boolean[] falseRow = new boolean[walkable[0].length];
		for (int i = 0; i < walkable.length; i++) {
			System.arraycopy(zeroRow, 0, state[i], 0, zeroRow.length);
			System.arraycopy(zeroRow, 0, direction[i], 0, zeroRow.length);
			System.arraycopy(falseRow, 0, visited[i], 0, falseRow.length);
		}

		// Fill heuristic (Manhattan distance)
		for (int y = 0; y < walkable.length; y++) {
			for (int x = 0; x < walkable[y].length; x++) {
				cost[y][x] = 0;
				// For example, goal (5,2) gives tile (1,4) a heuristic of 4+2 = 6.
				heuristic[y][x] = (short)(Math.abs(y - goalY) + Math.abs(x - goalX));
			}
		}

		// Start tile
		markOpen(startX, startY);

		// Expand start node
		if (!isBlocked(startX + 1, startY)) {
			// Each free neighbour of the start is opened with a direction code pointing back to
			// the start and then scored.
			markOpen(startX + 1, startY);
			setDirection(startX + 1, startY, 3);
			relaxNode(startX + 1, startY, goalX, goalY);
		}
		if (!isBlocked(startX - 1, startY)) {
			markOpen(startX - 1, startY);
			setDirection(startX - 1, startY, 4);
			relaxNode(startX - 1, startY, goalX, goalY);
		}
		if (!isBlocked(startX, startY + 1)) {
			markOpen(startX, startY + 1);
			setDirection(startX, startY + 1, 1);
			relaxNode(startX, startY + 1, goalX, goalY);
		}
		if (!isBlocked(startX, startY - 1)) {
			markOpen(startX, startY - 1);
			setDirection(startX, startY - 1, 2);
			relaxNode(startX, startY - 1, goalX, goalY);
		}
		if (!isBlocked(startX - 1, startY - 1) && !diagonalsDisabled) {
			markOpen(startX - 1, startY - 1);
			setDirection(startX - 1, startY - 1, 8);
			relaxNode(startX - 1, startY - 1, goalX, goalY);
		}
		if (!isBlocked(startX + 1, startY - 1) && !diagonalsDisabled) {
			markOpen(startX + 1, startY - 1);
			setDirection(startX + 1, startY - 1, 7);
			relaxNode(startX + 1, startY - 1, goalX, goalY);
		}
		if (!isBlocked(startX - 1, startY + 1) && !diagonalsDisabled) {
			markOpen(startX - 1, startY + 1);
			setDirection(startX - 1, startY + 1, 6);
			relaxNode(startX - 1, startY + 1, goalX, goalY);
		}
		if (!isBlocked(startX + 1, startY + 1) && !diagonalsDisabled) {
			markOpen(startX + 1, startY + 1);
			setDirection(startX + 1, startY + 1, 5);
			relaxNode(startX + 1, startY + 1, goalX, goalY);
		}

		// Explore
		markClosed(startX, startY);
		markVisited(startX, startY);

		// Find best open node (min cost+heuristic)
		int bestX = startX;
		int bestY = startY;
		int bestScore = 0xFFFF;

		// Picks the open tile with the lowest cost plus heuristic; ties keep the first tile in
		// row-major order, and if nothing is open the start stays selected.
		for (int y = 0; y < walkable.length; y++) {
			for (int x = 0; x < walkable[y].length; x++) {
				if (state[y][x] == 1 && bestScore > (cost[y][x] + heuristic[y][x])) {
					bestScore = cost[y][x] + heuristic[y][x];
					bestX = x;
					bestY = y;
				}
			}
		}

		// Expand best nodes until goal reached or no open nodes
		int[] current = expandFrom(bestX, bestY, goalX, goalY);

		// Each pass closes the chosen tile and returns the next best open one. With nothing open,
		// expandFrom returns its own tile and the openCount check ends the loop.
		while (!(current[0] == goalX && current[1] == goalY)) {
			if (openCount == 0) break;
			current = expandFrom(current[0], current[1], goalX, goalY);
		}

		// Reconstruct path
		System.gc();
		byte cx = this.goalX;
		byte cy = this.goalY;

		path.removeAllElements();
		// A start equal to the goal returns null and leaves path empty.
		if (cx == this.startX && cy == this.startY) {
			return null;
		}

		// Trace path back from goal to start
		byte[] step = traceStep(cx, cy, path);
		// An unreached goal has direction 0, so traceStep returns the goal itself and the check
		// below yields null; otherwise the steps walk back to the start.
		while (!(step[0] == startX && step[1] == startY)) {
			if (step[0] == goalX && step[1] == goalY) {
				return null;
			}
			step = traceStep(step[0], step[1], path);
		}

		// Add start
		path.addElement(new byte[] { startX, startY });

		// Convert to array
        byte[][] result = new byte[path.size()][];
        // result[0] is the goal and the last entry is the start. For example, start (0,0) and goal
        // (2,0) on an open row give {2,0},{1,0},{0,0}.
        for (int i = 0; i < path.size(); i++) {
            result[i] = (byte[]) path.elementAt(i);
        }
        path.copyInto(result);
		return result;
	}

    /**
     * Closes and visits the tile, then opens each free neighbour with a direction pointing back
     * here, or re-points an already open neighbour when reaching it from here is cheaper. It then
     * scans the whole grid for the next best open tile, falling back to (x, y) when none is left.
     */
    private int[] expandFrom(int x, int y, int goalX, int goalY) {
        markClosed(x, y);
        markVisited(x, y);

        // Right
        if (!isBlocked(x + 1, y)) {
            if (state[y][x + 1] == 0) {
                markOpen(x + 1, y);
                setDirection(x + 1, y, 3);
                relaxNode(x + 1, y, goalX, goalY);
            } else if (state[y][x + 1] == 1) {
                // Adds the neighbour's walkable value to this tile's cost, matching what relaxNode
                // would then store.
                if (cost[y][x] + walkable[y][x + 1] < cost[y][x + 1]) {
                    setDirection(x + 1, y, 3);
                    relaxNode(x + 1, y, goalX, goalY);
                }
            }
        }

        // Left
        if (!isBlocked(x - 1, y)) {
            if (state[y][x - 1] == 0) {
                markOpen(x - 1, y);
                setDirection(x - 1, y, 4);
                relaxNode(x - 1, y, goalX, goalY);
            } else if (state[y][x - 1] == 1) {
                if (cost[y][x] + walkable[y][x - 1] < cost[y][x - 1]) {
                    setDirection(x - 1, y, 4);
                    relaxNode(x - 1, y, goalX, goalY);
                }
            }
        }

        // Down
        if (!isBlocked(x, y + 1)) {
            if (state[y + 1][x] == 0) {
                markOpen(x, y + 1);
                setDirection(x, y + 1, 1);
                relaxNode(x, y + 1, goalX, goalY);
            } else if (state[y + 1][x] == 1) {
                if (cost[y][x] + walkable[y + 1][x] < cost[y + 1][x]) {
                    setDirection(x, y + 1, 1);
                    relaxNode(x, y + 1, goalX, goalY);
                }
            }
        }

        // Up
        if (!isBlocked(x, y - 1)) {
            if (state[y - 1][x] == 0) {
                markOpen(x, y - 1);
                setDirection(x, y - 1, 2);
                relaxNode(x, y - 1, goalX, goalY);
            } else if (state[y - 1][x] == 1) {
                if (cost[y][x] + walkable[y - 1][x] < cost[y - 1][x]) {
                    setDirection(x, y - 1, 2);
                    relaxNode(x, y - 1, goalX, goalY);
                }
            }
        }

        // Diagonal: up-left
        if (!isBlocked(x - 1, y - 1) && !diagonalsDisabled) {
            if (state[y - 1][x - 1] == 0) {
                markOpen(x - 1, y - 1);
                setDirection(x - 1, y - 1, 8);
                relaxNode(x - 1, y - 1, goalX, goalY);
            } else if (state[y - 1][x - 1] == 1) {
                if (cost[y - 1][x - 1] + walkable[y - 1][x - 1] < cost[y - 1][x - 1]) {
                    setDirection(x - 1, y - 1, 8);
                    relaxNode(x - 1, y - 1, goalX, goalY);
                }
            }
        }

        // Diagonal: up-right
        if (!isBlocked(x + 1, y - 1) && !diagonalsDisabled) {
            if (state[y - 1][x + 1] == 0) {
                markOpen(x + 1, y - 1);
                setDirection(x + 1, y - 1, 7);
                relaxNode(x + 1, y - 1, goalX, goalY);
            } else if (state[y - 1][x + 1] == 1) {
                if (cost[y - 1][x + 1] + walkable[y - 1][x + 1] < cost[y - 1][x + 1]) {
                    setDirection(x + 1, y - 1, 7);
                    relaxNode(x + 1, y - 1, goalX, goalY);
                }
            }
        }

        // Diagonal: down-left
        if (!isBlocked(x - 1, y + 1) && !diagonalsDisabled) {
            if (state[y + 1][x - 1] == 0) {
                markOpen(x - 1, y + 1);
                setDirection(x - 1, y + 1, 6);
                relaxNode(x - 1, y + 1, goalX, goalY);
            } else if (state[y + 1][x - 1] == 1) {
                if (cost[y + 1][x - 1] + walkable[y + 1][x - 1] < cost[y + 1][x - 1]) {
                    setDirection(x - 1, y + 1, 6);
                    relaxNode(x - 1, y + 1, goalX, goalY);
                }
            }
        }

        // Diagonal: down-right
        if (!isBlocked(x + 1, y + 1) && !diagonalsDisabled) {
            if (state[y + 1][x + 1] == 0) {
                markOpen(x + 1, y + 1);
                setDirection(x + 1, y + 1, 5);
                relaxNode(x + 1, y + 1, goalX, goalY);
            } else if (state[y + 1][x + 1] == 1) {
                if (cost[y + 1][x + 1] + walkable[y + 1][x + 1] < cost[y + 1][x + 1]) {
                    setDirection(x + 1, y + 1, 5);
                    relaxNode(x + 1, y + 1, goalX, goalY);
                }
            }
        }

        // Find next best open node
        int bestX = x;
        int bestY = y;
        int bestScore = 0xFFFF;

        for (int yy = 0; yy < walkable.length; yy++) {
            for (int xx = 0; xx < walkable[yy].length; xx++) {
                if (state[yy][xx] == 1 && bestScore > (cost[yy][xx] + heuristic[yy][xx])) {
                    bestScore = cost[yy][xx] + heuristic[yy][xx];
                    bestX = xx;
                    bestY = yy;
                }
            }
        }

        return new int[] { bestX, bestY };
    }

    /**
     * Trace one step back along the path.
     */
    private byte[] traceStep(byte x, byte y, Vector outPath) {
        // Appends the current tile before moving, so the caller only has to add the start itself;
        // direction code 0 leaves the position unchanged.
        outPath.addElement(new byte[] { x, y });

        byte nx = x;
        byte ny = y;

        switch (direction[y][x]) {
            case 1: ny = (byte)(y - 1); break;
            case 2: ny = (byte)(y + 1); break;
            case 3: nx = (byte)(x - 1); break;
            case 4: nx = (byte)(x + 1); break;
            case 5: nx = (byte)(x - 1); ny = (byte)(y - 1); break;
            case 6: nx = (byte)(x + 1); ny = (byte)(y - 1); break;
            case 7: nx = (byte)(x - 1); ny = (byte)(y + 1); break;
            case 8: nx = (byte)(x + 1); ny = (byte)(y + 1); break;
            default: break;
        }

        return new byte[] { nx, ny };
    }
}
