"""Writes the game's data files under src/main/resources/m0 from the modules beside this file.

Run: python3 tools/data/build.py   (the formats are written by datfile.py beside it)
"""
import db
import base  # noqa: F401
import world  # noqa: F401
import combat  # noqa: F401
import quests  # noqa: F401
import sysmenu  # noqa: F401

db.build()
